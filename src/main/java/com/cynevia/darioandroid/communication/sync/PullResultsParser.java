/*
 * Streams a pull response through json-simple's SAX-style ContentHandler, rebuilding each event as
 * a JSONObject and grouping events by session as they arrive. The first array marks the method
 * body, and each object in it is a session whose osid and closeId are captured. Each object nested
 * inside a session is an event, converted by JsonInDbConverter. When a session object closes, its
 * events go to onNewSession, and endJSON calls onParseComplete; subclasses supply both. A handler
 * returning false halts the parse.
 */
package com.cynevia.darioandroid.communication.sync;

import com.cynevia.darioandroid.database.JsonInDbConverter;
import com.cynevia.darioandroid.database.event.DarioEventBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ContentHandler;
import org.json.simple.parser.ParseException;

abstract class PullResultsParser implements ContentHandler {
	private static final boolean isDebug = false;
	private static final String LOG_TAG = "PullResultsParser";
	private String curKey = null;
	private boolean inJson = false;
	private boolean inMethod = false;
	private boolean inSession = false;
	private boolean inEvent = false;
	/**
	 * Depth of containers open inside the current event; at 0, values go straight into curEvent.
	 */
	private int level = 0;
	private Long curOsid = null;
	private Long curCloseId = null;
	private JSONObject curEvent = null;
	/**
	 * Parallel stacks holding each open nested container and the key it will be stored under in
	 * its parent, which is null for array elements.
	 */
	private Stack<String> eventEntryKeys = null;
	private Stack<Object> eventEntryElements = null;
	private ArrayList<DarioEventBase> curEvents = new ArrayList<DarioEventBase>();

	@Override
	public boolean startArray() throws ParseException, IOException {
		if (inJson) {
			// The first array seen opens the method body; later arrays matter only inside an
			// event, where they become nested values.
			if (!inMethod) {
				inMethod = true;
			} else if (inEvent) {
				try {
					pushEventEntryElement(JSONArray.class);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	@Override
	public boolean endArray() throws ParseException, IOException {
		if (inMethod) {
			// Closing the outer array ends the method body. An array closing inside a session but
			// outside an event is the events list and needs no action.
			if (!inSession) {
				inMethod = false;
			} else if (inEvent) {
				popEventEntryElement(JSONArray.class);
			}
			return true;

		} else
			return false;

	}

	@Override
	public boolean startObject() throws ParseException, IOException {
		if (inMethod) {
			// Object depth decides meaning: the first level is a session, the next is an event,
			// and deeper objects are nested values.
			if (!inSession) {
				inSession = true;
			} else if (!inEvent) {
				inEvent = true;
				curEvent = new JSONObject();
			} else {
				try {
					pushEventEntryElement(JSONObject.class);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			return true;
		} else
			return false;
	}

	@Override
	public boolean endObject() throws ParseException, IOException {
		if (inMethod) {
			// At level 0 the closing object is the event or the session itself, because nested
			// objects raise level when they open.
			if (level == 0) {
				if (inEvent) {
					DarioEventBase event = JsonInDbConverter
							.getEventFromJson(curEvent);
					// Events the converter turns into null are dropped without notice.
					if (event != null) {
						curEvents.add(event);
					}
					curEvent = null;
					inEvent = false;
				} else {
					// A false return halts parsing and leaves this session's collected state as it
					// is.
					if (!onNewSession(curOsid, curCloseId, curEvents))
						return false;
					// Reset before the next session so that osid, closeId and events do not carry
					// over between sessions.
					curEvents = new ArrayList<DarioEventBase>();
					curOsid = null;
					curCloseId = null;
					inSession = false;

				}
			} else {
				popEventEntryElement(JSONObject.class);
			}
			return true;
		} else
			return false;
	}

	private <T> void pushEventEntryElement(Class<T> class_) throws InstantiationException, IllegalAccessException {
		// Entering the first nested level starts fresh stacks. The container's key is saved and
		// then cleared, so array elements inside it arrive with no key.
		if (level++ == 0) {
			eventEntryKeys = new Stack<String>();
			eventEntryElements = new Stack<Object>();
		}

		eventEntryKeys.push(curKey);
		curKey = null;

		// Reflection relies on the public no-argument constructors that JSONObject and JSONArray
		// provide.
		eventEntryElements.push((Object) class_.newInstance());
	}

	@SuppressWarnings("unchecked")
	private <T> void popEventEntryElement(Class<T> class_) {
		// Returning to level 0 attaches the finished container to the event under its saved key.
		// Otherwise it goes into its parent, stored under the key for an object or appended for an
		// array, where the saved key is discarded. For example, {"a":[1,{"b":2}]} inside an event
		// ends with curEvent holding a = [1,{"b":2}].
		if (--level == 0) {
			curEvent.put(eventEntryKeys.pop(), eventEntryElements.pop());
		} else {
			Object jo = eventEntryElements.pop();
			Object ideperent = eventEntryElements.peek();
			if (ideperent instanceof JSONObject) {
				JSONObject to = (JSONObject) ideperent;
				to.put(eventEntryKeys.pop(), jo);
			} else if (ideperent instanceof JSONArray) {
				eventEntryKeys.pop();
				((JSONArray) ideperent).add(jo);
			}
		}
	}

	@Override
	public boolean startObjectEntry(String key) throws ParseException,
			IOException {
		if (inMethod) {
			curKey = key;
			return true;
		} else
			return false;
	}

	@Override
	public boolean endObjectEntry() throws ParseException, IOException {
		if (inMethod) {
			curKey = null;
			return true;
		} else
			return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean primitive(Object value) throws ParseException, IOException {
		if (inMethod) {
			if (curKey != null) {
				if (inEvent) {
					if (level == 0) {
						curEvent.put(curKey, value);
					} else {
						// nested structure under a key
						Object ideperent = eventEntryElements.peek();
						if (ideperent instanceof JSONObject) {
							JSONObject to = (JSONObject) ideperent;
							to.put(curKey, value);
						} else if (ideperent instanceof JSONArray) {
							JSONArray to = (JSONArray) ideperent;
							to.add(value);
						}

					}
				} else if (inSession) {
					if (curKey.equals("osid")) {
						// json-simple yields whole numbers as Long, so these casts hold for
						// integral values, while any other type throws ClassCastException.
						curOsid = (Long) value;
					} else if (curKey.equals("closeId")) {
						curCloseId = (Long) value;
					}
				}
			} else {
				// With no key the value is an array element, and it is kept only when an event's
				// nested array is the open container.
				Object ideperent = eventEntryElements.peek();
				if (inEvent && level != 0 && ideperent instanceof JSONArray) {
					JSONArray to = (JSONArray) ideperent;
					to.add(value);
				}

			}

			return true;
		} else
			return false;
	}

	@Override
	public void startJSON() throws ParseException, IOException {
		inJson = true;
	}

	@Override
	public void endJSON() throws ParseException, IOException {
		inJson = false;
		// Fires once, after the whole document has been read.
		onParseComplete();
	}

	public boolean isInJson() {
		return inJson;
	}

	public abstract boolean onNewSession(Long osid, Long closeId,
			ArrayList<DarioEventBase> devs);

	public abstract void onParseComplete();
}
