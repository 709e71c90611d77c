package com.calterex.braecowaiter.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The draft of a property group while it is edited. Two drafts of the same group are equal until
 * one of them changes.
 */
public class PropertyInEdit {
    private int id = -1;
    private String name = "";
    private String remark = "";
    private ArrayList<PropertyContent> content = new ArrayList<>();

    public PropertyInEdit() {
    }

    /**
     * The options are copied, so editing leaves the Property unchanged.
     */
    public PropertyInEdit(Property property) {
        id = property.getId();
        name = property.getName();
        remark = property.getRemark();
        if (property.getContent() != null) {
            content.addAll(property.getContent());
        }
    }

    /**
     * {"type":"property","name":"","remark":"","content":[{"name":"","price":...}]}
     */
    public JSONObject getJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "property");
            json.put("name", name);
            json.put("remark", remark);
            JSONArray array = new JSONArray();
            for (PropertyContent option : content) {
                array.put(new JSONObject().put("name", option.getName()).put("price", option.getPrice()));
            }
            json.put("content", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * null when the group can be saved, else the name of what is missing.
     */
    public String ableToBeUploaded() {
        if (name.isEmpty()) return "名称";
        if (content.isEmpty()) return "选项";
        return null;
    }

    public void delete(int index) {
        content.remove(index);
    }

    public void beTop(int index) {
        content.add(0, content.remove(index));
    }

    /**
     * Index -1 adds a new option, any other index replaces that option.
     */
    public void edit(int index, PropertyContent option) {
        if (index == -1) {
            content.add(option);
        } else {
            content.set(index, option);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PropertyInEdit)) return false;
        PropertyInEdit another = (PropertyInEdit) o;
        return name.equals(another.name) && remark.equals(another.remark) && content.equals(another.content);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<PropertyContent> getContent() {
        return content;
    }
}
