/*
 * Singleton that holds a searchable copy of the application-wide property map for an editing list.
 * Position 0 is kept for something other than a property: size counts it and get returns null
 * there. reset or search must run before size or get, since the list is only created in reset.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;

import java.util.ArrayList;

public class PropertyEditor {
  private static PropertyEditor ourInstance = new PropertyEditor();
  private ArrayList<Property> properties;

  private PropertyEditor() {
  }

  /**
   * Copies the map's values afresh, giving an empty list when the map is null.
   */
  public void reset() {
    properties = new ArrayList<>();
    if (CalterexWaiterApplication.properties != null) {
      for (Property property : CalterexWaiterApplication.properties.values()) {
        properties.add(property);
      }
    }
  }

  public void search(String keyWord) {
    // An empty or null keyword restores the full list. Otherwise the full list is filtered anew.
    if ("".equals(keyWord) || keyWord == null) {
      reset();
    } else {
      reset();
      ArrayList<Property> searchResult = new ArrayList<>();
      for (Property property : properties) {
        if (property.getName().contains(keyWord) || property.getRemark().contains(keyWord))
          searchResult.add(property);
      }
      properties = searchResult;
    }
  }

  public Property get(int position) {
    // Position n maps to properties.get(n - 1), so position 1 is the first property.
    if (position == 0 || CalterexWaiterApplication.properties == null) return null;
    return position > 0 && position <= CalterexWaiterApplication.properties.size()
        ? properties.get(position - 1) : null;
  }

  public int size() {
    // The extra 1 accounts for the reserved position 0.
    return properties.size() + 1;
  }

  public static PropertyEditor getInstance() {
    return ourInstance;
  }
}
