/*
 * Parses the node object in one response into a Node, copying its lorvivelId as nodeTitle and
 * needAuth as flagged, and records the request code.
 */
package com.lorvivel.sync;

import org.json.JSONException;
import org.json.JSONObject;

public final class NodeParser extends ResponseParser {
	public JSONObject nodeJson;
	public Node node;
	public int position;
	public String nodeTitle;
	public int requestCode;
	public boolean flagged;

	@Override
	public final void parse(String response, int requestCode) {
		this.requestCode = requestCode;
		try {
			JSONObject jsonObject = new JSONObject(response);
			this.nodeJson = jsonObject.optJSONObject("node");
			// A missing node key or unparseable text leaves node null.
			if (this.nodeJson != null) {
				this.node = new Node();
				this.node.populateFromJson(this.nodeJson);
				this.nodeTitle = this.node.lorvivelId;
				this.flagged = node.needAuth;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
