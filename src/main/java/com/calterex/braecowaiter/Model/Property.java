/*
 * Builds a property group, marked as GroupType.PROPERTY, from server JSON. Its content is a list
 * of named options, each with a price. Sub meals are rejected outright.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Property extends Group {
  private ArrayList<PropertyContent> content;

  public Property(JSONObject j) {
    super();
    // content stays null unless the JSON has a "content" array.
    content = null;
    setGroupType(GroupType.PROPERTY);
    try {
      if (j.has("id")) setId(j.getInt("id"));
      if (j.has("name")) setName(j.getString("name"));
      if (j.has("belong_to")) setBelongTo(j.getJSONArray("belong_to"));
      if (j.has("content")) setContent(j.getJSONArray("content"));
      if (j.has("remark")) setRemark(j.getString("remark"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public ArrayList<PropertyContent> getContent() {
    return content;
  }

  /**
   * Throws whenever called, so callers must check the group type before asking for sub meals.
   */
  @Override public ArrayList<Integer> getSubMeals() {
    throw new RuntimeException("A property should not contain any sub meals!");
  }

  public void setContent(ArrayList<PropertyContent> content) {
    this.content = content;
  }

  public void setContent(JSONArray j) {
    try {
      // The list is replaced before parsing, so a malformed entry leaves only the entries read
      // before it. Each entry needs both "name" and "price".
      content = new ArrayList<>();
      for (int i = 0; i < j.length(); i++) {
        content.add(new PropertyContent(j.getJSONObject(i).getString("name"),
            j.getJSONObject(i).getDouble("price")));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override public int getContentSize() {
    return content.size();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("{");
    builder.append("id=").append(getId())
        .append(", name=").append(getName())
        .append(", remark=").append(getRemark())
        .append(", belong_to=").append(CalterexWaiterUtils.setToString(getBelongTo()))
        .append(", content=[");
    builder.append(content.toString());
    builder.append("]}");
    return builder.toString();
  }
}
