// Stand-in for Android-PickerView (not served by any registry): an item that gives its own display text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
