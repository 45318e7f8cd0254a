/*
 * Plain holder for a user's id, name, coin total and twelve selected-item strings, each reached
 * through a getter and setter that store the value as given with no checks.
 */
package com.velnofen.android.classes;

public class User {
    /**
     * Fields have package access, so other classes in this package can read and write them
     * directly, bypassing the setters.
     */
    String id;
    String name;
    /**
     * Starts at zero; nothing here stops the total from going negative.
     */
    int totalCoins = 0;

    /**
     * Each selection stays null until its setter is called.
     */
    String handsFrontsSelected;
    String handsBackSelected;
    String loogSelected;
    String drumSelected;
    /**
     * Right and left sleeves are kept as separate selections, unlike the other worn items.
     */
    String sleeveSelectedRight;
    String sleeveSelectedLeft;
    String shirtSelected;
    String pantsSelected;
    String shoesSelected;
    String hatSelected;
    String faceSelected;
    String bodySelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHandsFrontsSelected() {
        return handsFrontsSelected;
    }

    public void setHandsFrontsSelected(String handsFrontsSelected) {
        this.handsFrontsSelected = handsFrontsSelected;
    }

    public String getHandsBackSelected() {
        return handsBackSelected;
    }

    public void setHandsBackSelected(String handsBackSelected) {
        this.handsBackSelected = handsBackSelected;
    }

    public String getLoogSelected() {
        return loogSelected;
    }

    public void setLoogSelected(String loogSelected) {
        this.loogSelected = loogSelected;
    }

    public String getDrumSelected() {
        return drumSelected;
    }

    public void setDrumSelected(String drumSelected) {
        this.drumSelected = drumSelected;
    }

    public String getSleeveSelectedRight() {
        return sleeveSelectedRight;
    }

    public void setSleeveSelectedRight(String sleeveSelectedRight) {
        this.sleeveSelectedRight = sleeveSelectedRight;
    }

    public String getSleeveSelectedLeft() {
        return sleeveSelectedLeft;
    }

    public void setSleeveSelectedLeft(String sleeveSelectedLeft) {
        this.sleeveSelectedLeft = sleeveSelectedLeft;
    }

    public String getShirtSelected() {
        return shirtSelected;
    }

    public void setShirtSelected(String shirtSelected) {
        this.shirtSelected = shirtSelected;
    }

    public String getPantsSelected() {
        return pantsSelected;
    }

    public void setPantsSelected(String pantsSelected) {
        this.pantsSelected = pantsSelected;
    }

    public String getShoesSelected() {
        return shoesSelected;
    }

    public void setShoesSelected(String shoesSelected) {
        this.shoesSelected = shoesSelected;
    }

    public String getHatSelected() {
        return hatSelected;
    }

    public void setHatSelected(String hatSelected) {
        this.hatSelected = hatSelected;
    }

    public String getFaceSelected() {
        return faceSelected;
    }

    public void setFaceSelected(String faceSelected) {
        this.faceSelected = faceSelected;
    }

    public String getBodySelected() {
        return bodySelected;
    }

    public void setBodySelected(String bodySelected) {
        this.bodySelected = bodySelected;
    }

    public int getTotalCoins() {
        return totalCoins;
    }

    /**
     * Replaces the total rather than adding to it, so a caller awarding coins must read
     * getTotalCoins first and pass the sum.
     */
    public void setTotalCoins(int totalCoins) {
        this.totalCoins = totalCoins;
    }

    public String getId() {
        return id;
    }

    /**
     * Starts null; no id is made here.
     */
    public void setId(String id) {
        this.id = id;
    }
}
