// Stand-in for Android-PickerView's interface (the library is not served): the text a picker shows for an item.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
