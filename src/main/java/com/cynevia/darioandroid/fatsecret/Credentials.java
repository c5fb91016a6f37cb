/*
 * Fetches a FatSecret response through a DarioHttpRequest and reports the outcome to a listener.
 * State moves from IDLE to REFRESHING, then to IDLE on success or ERROR on failure, with an error
 * code to match. A refresh requested while another is running is ignored. After fetching, the
 * region and language stored as local static data override those in the response. The response is
 * kept only if it then passes isValid, and the stored response is what getResponse returns.
 */
package com.cynevia.darioandroid.fatsecret;

import android.content.Context;
import android.os.Bundle;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.DarioHandler;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.DarioHttpRequest;
import com.cynevia.darioandroid.communication.exception.NewEndPointException;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretResponse;

public class Credentials{
	public interface OnLoadListener{
		void credebtialsDidRefresh(Credentials credentials);
		void credebtialsDidFailToRefresh(Credentials credentials, Error error);
	}
	public enum State{
		IDLE, REFRESHING, ERROR
	}
	public enum Error{
		/**
		 * getCode exposes these numbers, 1 to 3, in declaration order.
		 */
		URL_CONNECTION_ERROR(1), 
		SERVER_ERROR(2), 
		INTERNAL_ERROR(3);  
		
		private int code;
		
		Error(int code){
			this.code = code;
		}
		
		public int getCode(){
			return code;
		}
	}
	Dario dario = Dario.getInstance();
	DarioHttpApi http = new DarioHttpApi(dario);
	private FatsecretResponse response = null;
	/**
	 * Only refreshWithAccessToken, the handler error path and the request body change this.
	 */
	private State state = State.IDLE;
	private Error error = null;
	OnLoadListener listener;
	public Credentials(OnLoadListener listener){
		this.listener = listener;
	}
	
	public State getState(){
		return state;
	}
	
	public void refreshWithAccessToken(final Context context){
		// IDLE and ERROR both allow a new refresh, so a failed refresh can be retried.
		if(state == State.REFRESHING){
			return;
		}		
		state = State.REFRESHING;	
		refreshInternal(context);		
	}
	
	private void refreshInternal(final Context context) {
		DarioHandler handler = new DarioHandler(){
			@Override
			public void handleSuccess() {
			}
			@Override
			public void handleError(Throwable which) {
				// Failures reported through the handler map to URL_CONNECTION_ERROR, and the
				// listener is null-checked here.
				state = State.ERROR;
				error = Error.URL_CONNECTION_ERROR;
				if(listener != null){
					listener.credebtialsDidFailToRefresh(Credentials.this, error);
				}
			}
		};
		
		new DarioHttpRequest(handler, null) {
			@Override
			protected void doHttpRequest(Bundle args) throws Exception {
				try {
					response = http.getFatSecretResponse();

					// A null reply is reported as SERVER_ERROR and ends the request before any
					// static data is read.
					if (response == null) {
						state = Credentials.State.ERROR;
						error = Error.SERVER_ERROR;
						listener.credebtialsDidFailToRefresh(Credentials.this, error);
						return;
					}
				} catch (NewEndPointException e) {
					// The fetch is retried once, and an exception from this second call leaves
					// doHttpRequest.
					response = http.getFatSecretResponse();
				}

				DBAdapter ad = DBAdapter.getInstance(context);
				DarioEventStaticDataChange reg = ad
						.getStaticData("srgn");

				DarioEventStaticDataChange lng = ad
						.getStaticData("slng");

				if (reg != null) {
					// The locally stored value replaces the region in the fetched response.
					response.region = reg.getValue().toString();
				}

				if (lng != null) {
					response.language = lng.getValue().toString();
				}

				// Validity is checked after the overrides, so it covers the region and language
				// taken from local data.
				if(response != null && response.isValid()){
					state = Credentials.State.IDLE;
					error = null;							
					listener.credebtialsDidRefresh(Credentials.this);
				}else{
					state = Credentials.State.ERROR;
					error = Error.INTERNAL_ERROR;
					listener.credebtialsDidFailToRefresh(Credentials.this, error);
					// Cleared so getResponse returns null after an invalid reply.
					response = null;
				}
			}
		}.start();
	}
	
	/**
	 * Null before any successful refresh and after an invalid reply.
	 */
	public FatsecretResponse getResponse() {
		return response;
	}
}
