/*
 * Event subtype for a notification between an owner and a subscriber. The constructor copies the
 * string ids, names and images from JSON, then resolves ids against local tables to fill the owner
 * and subscriber nodes, the event definition, the node and the subscription. Which side is the
 * local user depends on incomingNotification. toJson writes back only the string fields; the
 * resolved objects and the flag are not serialized.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.sdk.object.EventDefinition;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationItem extends Event {

  public NotificationItem(Context context, JSONObject jsonObject) {
    super(context, jsonObject);

    // optString never returns null and gives an empty string for absent keys, so every id, name
    // and image field is non-null after construction.
    notificationId = jsonObject.optString("notificationId");

    ownerId = jsonObject.optString("ownerId");
    subscriberId = jsonObject.optString("subscriberId");
    eventDefinitionId = jsonObject.optString("eventDefinitionId");
    subscriptionId = jsonObject.optString("subscriptionId");

    ownerName = jsonObject.optString("ownerName");
    ownerImage = jsonObject.optString("ownerImage");

    subscriberName = jsonObject.optString("subscriberName");
    subscriberImage = jsonObject.optString("subscriberImage");

    nodeName = jsonObject.optString("nodeName");
    nodeImage = jsonObject.optString("nodeImage");
    nodeId = jsonObject.optString("nodeId");

    NodeTableHandler nodeTableHandler = NodeTableHandler.getInstance(context);
    Node self = NodeTableHandler.getSelf(context);
    // With no self node this is null, and the flag below then stays false.
    String selfLorvivelId = self != null ? self.relatedUserId : null;

    // The flag becomes true only when the self user id and ownerId are both non-empty and type
    // equals "incoming_notification" ignoring case; in every other case the item is handled as
    // outgoing.
    if (!TextUtils.isEmpty(selfLorvivelId) && !TextUtils.isEmpty(ownerId)) {
      incomingNotification = type.equalsIgnoreCase("incoming_notification");
    }

    // Incoming: the owner is looked up by ownerId and the local node is the subscriber. Outgoing:
    // the local node, possibly null, is the owner and the subscriber is looked up by subscriberId.
    if (incomingNotification) {
      owner = NodeTableHandler.getInstance(context).getNodeByRelatedId(context, ownerId);
      subscriber = self;
    } else {
      owner = self;
      subscriber = NodeTableHandler.getInstance(context).getNodeByRelatedId(context, subscriberId);
    }

    eventDefinition = EventDefinitionTableHandler.getInstance().getEventDefinitionByLorvivelId(context, eventDefinitionId);

    node = NodeTableHandler.getInstance(context).getNodeByLorvivelId(context, nodeId);

    subscription = SubscriptionTable.getInstance().findSubscription(context, subscriptionId);
  }

  @Override
  public final JSONObject toJson() {
    JSONObject jsonObject = super.toJson();

    try {
      jsonObject.put("notificationId", notificationId);
      jsonObject.put("ownerId", ownerId);
      jsonObject.put("subscriberId", subscriberId);
      jsonObject.put("eventDefinitionId", eventDefinitionId);
      jsonObject.put("subscriptionId", subscriptionId);

      jsonObject.put("ownerName", ownerName);
      jsonObject.put("ownerImage", ownerImage);

      jsonObject.put("subscriberName", subscriberName);
      jsonObject.put("subscriberImage", subscriberImage);

      jsonObject.put("nodeName", nodeName);
      jsonObject.put("nodeImage", nodeImage);

      jsonObject.put("nodeId", nodeId);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jsonObject;
  }

  public String notificationId;

  public String ownerId;
  public String subscriberId;

  public String eventDefinitionId;
  public String subscriptionId;

  public String ownerName;
  public String ownerImage;

  public String subscriberName;
  public String subscriberImage;

  public String nodeId;
  public String nodeName;
  public String nodeImage;

  public boolean incomingNotification = false;

  public Node owner;
  public Node subscriber;
  public EventDefinition eventDefinition;
  public Node node;
  public Rule subscription;
}
