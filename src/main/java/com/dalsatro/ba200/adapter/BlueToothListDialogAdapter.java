/*
 * Renders the rows of a Bluetooth device list in a dialog. In normal mode the row of the currently
 * selected device is marked; in editing mode devices can be renamed and, for history lists,
 * deleted. The mode flags and the selected MAC are read only inside getView, so a change shows
 * after the next refresh. Renames and deletions are written through BluetoothDao, and renames are
 * also reported to the SelectListener.
 */
package com.dalsatro.ba200.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.blelist.BluetoothListDialog;
import com.dalsatro.ba200.db.BluetoothDao;
import com.dalsatro.ba200.tools.StringUtils;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;

import java.util.List;

public class BlueToothListDialogAdapter extends MyBaseAdapter<BluetoothBean> {

    /**
     * True when the list shows saved devices. Only combined with isEditing does it reveal the
     * delete icon.
     */
    private boolean isHistory;
    /**
     * Swaps each row's label for an editable field and hides the selected mark while set.
     */
    private boolean isEditing;
    private String selectedMac; //当前已选择的蓝牙设备地址

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public String getSelectedMac() {
        return selectedMac;
    }

    public void setSelectedMac(String selectedMac) {
        this.selectedMac = selectedMac;
    }

    /**
     * Optional. When it is null, alias edits are still saved, but nothing is notified.
     */
    private BluetoothListDialog.SelectListener listener;
    public void setListener(BluetoothListDialog.SelectListener listener) {
        this.listener = listener;
    }

    public BlueToothListDialogAdapter(List<BluetoothBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so the five child views are looked up again on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bluetooth_list_in_dialog_item_layout, parent, false);
        }
        ImageView signalIV = (ImageView) convertView.findViewById(R.id.signal_icon);
        TextView nameTV = (TextView) convertView.findViewById(R.id.bluetooth_name_tv);
        EditText nameET = (EditText) convertView.findViewById(R.id.bluetooth_name_et);
        ImageView deleteIV = (ImageView) convertView.findViewById(R.id.delete_iv);
        ImageView selectedIV = (ImageView) convertView.findViewById(R.id.selected_iv);
        BluetoothBean bean = list.get(position);
        signalIV.setImageLevel(getSignalIvLevel(bean.getRssi()));
        String name = bean.getAlias();
        // A device with an empty alias is shown by its address.
        if (StringUtils.isEmpty(name)) {
            name = bean.getAddress();
        }
        nameTV.setText(name);
        nameET.setText(name);
        // The alias is committed when the field loses focus, not on each keystroke. A blank or
        // whitespace-only entry falls back to the address, so typing only spaces saves the address
        // as the alias.
        nameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            BluetoothBean bean;
            public View.OnFocusChangeListener setData(BluetoothBean bean) {
                this.bean = bean;
                return this;
            }
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String name = ((EditText)view).getText().toString();
                    if (name.trim().isEmpty()) name = bean.getAddress();
                    bean.setAlias(name);
                    BluetoothDao.save(mContext, bean);
                    if (listener != null) {
                        listener.onUpdateAlias(bean);
                    }
                }
            }
        }.setData(bean));
        if (isEditing) {
            nameET.setVisibility(View.VISIBLE);
            nameTV.setVisibility(View.GONE);
            // Places the cursor after the current name, so typing appends.
            nameET.setSelection(nameET.getText().length());
        } else {
            nameET.setVisibility(View.GONE);
            nameTV.setVisibility(View.VISIBLE);
        }
        // Removes the device from the in-memory list and deletes the stored record by MAC. The
        // MyBaseAdapter refresh also reports the new count to any count listener.
        deleteIV.setOnClickListener(new View.OnClickListener() {
            BluetoothBean bean;
            public View.OnClickListener setData(BluetoothBean bean) {
                this.bean = bean;
                return this;
            }
            @Override
            public void onClick(View view) {
                list.remove(bean);
                BluetoothDao.deleteByMac(mContext, bean.getAddress());
                notifyDataSetChanged();
            }
        }.setData(bean));
        // The delete icon appears only when both flags are set.
        if (isHistory && isEditing) {
            deleteIV.setVisibility(View.VISIBLE);
        } else {
            deleteIV.setVisibility(View.GONE);
        }
        if (isEditing) {
            selectedIV.setVisibility(View.GONE);
        } else {
            // With no selection, no row shows the mark, and the check never dereferences a null
            // MAC.
            if (selectedMac != null && selectedMac.equals(bean.getAddress()))
                selectedIV.setVisibility(View.VISIBLE);
            else
                selectedIV.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Maps RSSI in dBm to an image level: above -70 gives 4, above -85 gives 3, above -100 gives
     * 2, anything else gives 0. For example, -80 gives 3, and exactly -100 gives 0 because every
     * comparison is strict.
     */
    private int getSignalIvLevel(int rssi){
        return rssi > -70 ? 4 : (rssi > -85 ? 3 : (rssi > -100 ? 2 : 0));
    }
}
