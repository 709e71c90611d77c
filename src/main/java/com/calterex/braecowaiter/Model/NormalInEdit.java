package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.DCType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editable copy of a single meal's fields, checked by ableToBeUploaded and turned into the upload
 * body by getJSON.
 */
public class NormalInEdit {
  private String CName = "", EName = ""; // The name of the meal in both languages
  private double defaultPrice = 0.0; // The price of the meal at default
  private int dc = -1; // The percentage or unit price reduced
  private DCType dcType = DCType.NONE; // The type of the discount
  private ArrayList<Integer> group = new ArrayList<>(); // The property of the meal
  private String tag = "", detail = ""; // The description of the meal
  private int categoryId = -1; // The category id
  private int id; // The id of the meal
  private String image; // The image url of the meal
  private String categoryString = "";
  private boolean comboOnly = false;

  /**
   * Stores the group list reference as given, so later changes to that list also change this
   * object.
   */
  public NormalInEdit(int id, String image, String CName, String EName, double defaultPrice, int dc,
      DCType type, ArrayList<Integer> group, String tag, String detail, int categoryId,
      String categoryString, boolean comboOnly) {
    this.id = id;
    this.image = image;
    this.CName = CName;
    this.EName = EName;
    this.defaultPrice = defaultPrice;
    this.dc = dc;
    this.dcType = type;
    this.group = group;
    this.tag = tag;
    this.detail = detail;
    this.categoryId = categoryId;
    this.categoryString = categoryString;
    this.comboOnly = comboOnly;
  }

  /**
   * Whether this meal is the same as another meal
   *
   * @param o Another NormalInEdit object
   * @return True the two object is the same, false the two object is different
   */
  @Override public boolean equals(Object o) {
    // The two null-aware checks per string field treat null equal only to null. categoryId and
    // categoryString are not compared. defaultPrice is compared with ==, so 0.1 + 0.2 does not
    // equal 0.3.
    NormalInEdit n = (NormalInEdit) o;

    // The last two clauses together require both comboOnly flags to be equal.
    return this.id == n.getId() && ((this.image == null && n.getImage() == null) || (this.image
        != null && this.image.equals(n.getImage())))
        && ((this.CName == null && n.getCName() == null) || (this.CName != null && this.CName
        .equals(n.getCName())))
        && ((this.EName == null && n.getEName() == null) || (this.EName != null && this.EName
        .equals(n.getEName())))
        && this.defaultPrice == n.getDefaultPrice() && this.dcType.equals(n.getDcType())
        && this.dc == n.getDc() && CalterexWaiterUtils.isSameListInteger(this.group, n.getGroup())
        && ((this.tag == null && n.getTag() == null) || (this.tag != null && this.tag.equals(
        n.getTag())))
        && ((this.detail == null && n.getDetail() == null) || (this.detail != null && this.detail
        .equals(n.getDetail())))
        && (!comboOnly || n.isComboOnly())
        && (comboOnly || !n.isComboOnly());
  }

  /**
   * Check whether this meal contains enough information to upload to the server
   *
   * @return Null if it is ok, not null if show the null string in the form of a dialog
   */
  public String ableToBeUploaded() {
    // Checks run in order and only the first failing field's label is returned. The price bounds
    // are inclusive, so 0 and 9999 both pass.
    if (this.CName == null || "".equals(this.CName)) return "名称";
    if (this.defaultPrice < 0 || 9999 < this.defaultPrice) return "基础价格";
    if (this.categoryId == -1) return "品类";

    return null;
  }

  /**
   * Get the JSON Object that is used to upload to the server
   *
   * @return A JSONObject contains the information of the meal
   */
  public JSONObject getJSON() {
    JSONObject jsonObject = new JSONObject();
    try {
      // The combo-only flag takes precedence, so dcType is not sent while it is set.
      if (isComboOnly()) {
        jsonObject.put("dc_type", DCType.COMBO_ONLY.toString());
      } else {
        jsonObject.put("dc_type", this.dcType.toString());
      }
      jsonObject.put("dc", this.dc);
      jsonObject.put("price", this.defaultPrice);
      jsonObject.put("type", "normal");
      jsonObject.put("name", this.CName);

      // Null or empty optional texts are left out of the body rather than sent as empty strings.
      if (this.EName != null && !"".equals(this.EName)) jsonObject.put("name2", this.EName);
      if (tag != null && !"".equals(tag)) jsonObject.put("tag", tag);
      if (detail != null && !"".equals(detail)) jsonObject.put("detail", detail);

      JSONArray array;
      // A null or empty group list leaves out the "groups" key.
      if (this.group != null && this.group.size() != 0) {
        array = new JSONArray();
        for (Integer i : this.group) array.put(i);
        jsonObject.put("groups", array);
      }
    } catch (JSONException e) {
      // If a put fails, the object is returned with only the keys added before the failure.
      e.printStackTrace();
    }

    return jsonObject;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public String getCName() {
    return CName;
  }

  public void setCName(String CName) {
    this.CName = CName;
  }

  public String getEName() {
    return EName;
  }

  public void setEName(String EName) {
    this.EName = EName;
  }

  public double getDefaultPrice() {
    return defaultPrice;
  }

  public void setDefaultPrice(double defaultPrice) {
    this.defaultPrice = defaultPrice;
  }

  public DCType getDcType() {
    return dcType;
  }

  public void setDcType(DCType dcType) {
    this.dcType = dcType;
  }

  public boolean isComboOnly() {
    return comboOnly;
  }

  public void setComboOnly(boolean comboOnly) {
    this.comboOnly = comboOnly;
  }

  public int getDc() {
    return dc;
  }

  public void setDc(int dc) {
    this.dc = dc;
  }

  public ArrayList<Integer> getGroup() {
    return group;
  }

  public void setGroup(ArrayList<Integer> group) {
    this.group = group;
  }

  public String getGroupString() {
    // A null list is shown the same as an empty one.
    return this.group == null ? "0 组属性" : this.group.size() + " 组属性";
  }

  public String getTag() {
    return tag;
  }

  public String getTagString() {
    return CalterexWaiterUtils.notNull(this.tag) ? this.tag : "";
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getDetail() {
    return detail;
  }

  public String getDetailString() {
    return CalterexWaiterUtils.notNull(this.detail) ? this.detail : "";
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public int getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(int categoryId) {
    this.categoryId = categoryId;
  }

  public String getCategoryString() {
    return categoryString;
  }

  public void setCategoryString(String categoryString) {
    this.categoryString = categoryString;
  }
}
