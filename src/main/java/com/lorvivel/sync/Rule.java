/*
 * Holds a rule's condition, timing, trigger, action and owner fields, plus the nodes it refers to,
 * keyed by string. Two rules are equal by ruleId, ignoring case, when both ids are non-empty;
 * otherwise equality falls back to identity.
 */
package com.lorvivel.sync;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class Rule
{
  public Condition condition;
  public String description;
  public long endTime;
  public String eventCode;

  public boolean deleted = false;

    public boolean enabled;
  public String name;
  public HashMap<String, RuleNode> nodes;
  public String ruleId;
  public long startTime;
  public String triggerType;
  public long lastTriggered = 0;
  public int triggerCount = 0;
  public String actionName, actionType;
  public String target;

  public String source, ownerId, ownerType;
  
  @Override
  public final boolean equals(Object o) {
      if (o instanceof Rule) {
          String ruleId = ((Rule)o).ruleId;
          if ((!TextUtils.isEmpty(ruleId)) && (!TextUtils.isEmpty(this.ruleId)))
            return ruleId.equalsIgnoreCase(this.ruleId);
      }
    return super.equals(o);
  }
  
  /**
   * Links a node to a rule and copies the owning rule's id, eventCode, ownerId and name into its
   * parent fields.
   */
  public static final class RuleNode
  {
    public String ruleId;
    public String nodeName;
    public String nodeId;
    public String label;
    public String parentId;
    public String parentType;
    public String parentCode;
    public String parentName;
    
    public RuleNode()
    {
    }
    
    public RuleNode(JSONObject jsonData, String id, Rule rule) {
    	ruleId = id;
    	// optString returns an empty string for missing keys, so these fields are never null after
    	// this constructor.
    	nodeName = jsonData.optString("nodeName");
        nodeId = jsonData.optString("nodeId");
        label = jsonData.optString("label");
        
        // The rule must be non-null and already filled in. These values are copied once, so later
        // changes to the rule do not reach this node.
        parentId = rule.ruleId;
        parentType = rule.eventCode;
        parentCode = rule.ownerId;
        parentName = rule.name;
    }
  }
}
