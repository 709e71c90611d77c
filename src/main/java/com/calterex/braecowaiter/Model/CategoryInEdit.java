package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;

/**
 * The draft of a category while it is edited: id (-1 for a new one), name and picture (a URL, or
 * the path of a newly chosen file). Two drafts are equal while their values are.
 */
public class CategoryInEdit {
    private int id;
    private String name;
    private String image;

    public CategoryInEdit(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    /**
     * null when the category can be saved, else the name of what is missing. The picture is
     * optional.
     */
    public String ableToBeUploaded() {
        return CalterexWaiterUtils.notNull(name) ? null : "品类名称";
    }

    /**
     * Writes the draft back into the category of the same id.
     */
    public void update() {
        for (Category category : CalterexWaiterApplication.allCategories) {
            if (category.getId() == id) {
                category.setName(name);
                category.setPicture(image);
            }
        }
    }

    public Category getCategory() {
        return new Category(id, name, image);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CategoryInEdit)) return false;
        CategoryInEdit another = (CategoryInEdit) o;
        return id == another.id && CalterexWaiterUtils.isSameString(name, another.name)
                && CalterexWaiterUtils.isSameString(image, another.image);
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getNameFill() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
