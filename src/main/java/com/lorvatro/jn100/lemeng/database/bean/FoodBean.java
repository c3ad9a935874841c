/*
 * Abstract read-only contract for food entries: image, name, type, id and a float energy value.
 */
package com.lorvatro.jn100.lemeng.database.bean;

public abstract class FoodBean {
    public abstract String getFoodImage();
    public abstract String getFoodName();
    public abstract int getType();
    public abstract int getId();
    public abstract float getPerEnergy();
}
