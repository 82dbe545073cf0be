package com.zenrevan.call.contacts;

public class Contact {
    private final String name;
    private final String number;
    private final String label;
    private boolean selected;
    private Boolean selectionState;

    public Contact(String name, String number, String label) {
        this.name = name;
        this.number = number;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Boolean getSelectionState() {
        return selectionState;
    }

    public void setSelectionState(Boolean selectionState) {
        this.selectionState = selectionState;
    }
}
