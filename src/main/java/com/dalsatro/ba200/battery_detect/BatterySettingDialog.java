/*
 * Adds a new battery record or edits an existing one in a dialog, validates the form and persists
 * it through BatteryInfoDao, then hands the saved bean to a listener. The constructor fills the
 * form from the passed bean or with defaults, and keeps the chosen location, type and standard as
 * integer tags on their TextViews; save and the guide read those tags back and map them to enums.
 * Capacity is typed as a number, or, for the JIS standard, picked as a named value into a separate
 * TextView. When the stored preference asks for it, a six-step guide highlights one form row at a
 * time. show and dismiss wrap the base calls in enter and exit animations.
 */
package com.dalsatro.ba200.battery_detect;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatterySys;
import com.dalsatro.ba200.bean.BatteryType;
import com.dalsatro.ba200.bean.JIS;
import com.dalsatro.ba200.customview.BaseTextWatcher;
import com.dalsatro.ba200.db.BatteryInfoDao;
import com.dalsatro.ba200.db.BluetoothDao;
import com.dalsatro.ba200.db.SharedPreferenceStore;
import com.dalsatro.ba200.tools.StringUtils;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BatterySettingDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Display names of the battery types, loaded in the constructor; a type's index here is the
     * position used by getPositionByBatteryType and stored in typeTV's tag.
     */
    List<String> batteryTypes = new ArrayList<>();

    /**
     * Two overlay views that the guide places above and below the highlighted row, leaving that
     * row uncovered between them.
     */
    private View guideLayout1, guideLayout0;

    private TextView guideTextView0;
    private View next0;
    private View pre;
    /**
     * Set by show and cleared by dismiss, so that a second dismiss call while the exit animation
     * runs does not start it again.
     */
    private boolean isShow;

    private View root;
    private EditText carTypeET, capacityET;
    private TextView stateTV, typeTV, standardTV, capacityTV, confirmBT;

    private BatterySettingDialogListener listener;

    /**
     * The record being edited, or null when the dialog adds a new battery; save branches on this.
     */
    private BatteryInformationBean bean;

    /**
     * Display names of the rating standards, indexed the same way as getPositionByBatterySys and
     * the tag on standardTV.
     */
    private List<String> batteryStandards = new ArrayList<>();

    /**
     * Current guide step, from 0 (car type row) to 5 (confirm button); only handleGuideNextClick
     * and handleGuidePreClick change it.
     */
    private int currentIndex = 0;

    /**
     * Views must be looked up after setContentView. In edit mode each tag is set from the bean; in
     * add mode the defaults are location 1 (inside), type position 0 and standard position 0, so
     * the tag casts in save never see a null tag.
     */
    public BatterySettingDialog(final Context context, BatteryInformationBean bean) {
        super(context, R.style.FillScreenDialogStyle);
        this.bean = bean;
        setContentView(R.layout.battery_setting_dialog_layout);
        root = findViewById(R.id.root);
        carTypeET = (EditText) findViewById(R.id.car_type_et);
        capacityET = (EditText) findViewById(R.id.capacity_et);
        stateTV = (TextView) findViewById(R.id.battery_state_tv);
        typeTV = (TextView) findViewById(R.id.battery_type_tv);
        standardTV = (TextView) findViewById(R.id.battery_standard_tv);
        capacityTV = (TextView) findViewById(R.id.rated_value_tv);
        confirmBT = (TextView) findViewById(R.id.confirm_bt);

        // Digits-only keyboard; signs and decimals are not offered, though text longer than int
        // still parses to an exception in checkCapacityInput.
        capacityET.setInputType(InputType.TYPE_CLASS_NUMBER);

        stateTV.setOnClickListener(this);
        typeTV.setOnClickListener(this);
        standardTV.setOnClickListener(this);
        capacityTV.setOnClickListener(this);
        confirmBT.setOnClickListener(this);

        // Caps the car type at 20 characters and refreshes the confirm button on every change.
        carTypeET.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                setCommitEnable();
                // Truncation only happens when the text has a non-blank character; for example,
                // pasting 25 characters leaves the first 20 and shows a toast.
                if (editable.toString().trim().length() > 0 && editable.length() > 20) {
                    Toast.makeText(context, R.string.battery_name_max_tip, Toast.LENGTH_SHORT).show();
                    String tmpInput = editable.toString();
                    // The watcher is detached during setText, because setText would otherwise call
                    // afterTextChanged again from inside itself; setSelection(20) then puts the
                    // cursor at the end of the shortened text.
                    carTypeET.removeTextChangedListener(this);
                    tmpInput = tmpInput.substring(0, 20);
                    carTypeET.setText(tmpInput);
                    carTypeET.setSelection(20);
                    carTypeET.addTextChangedListener(this);
                }
            }
        });
        capacityET.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                setCommitEnable();
            }
        });

        // Resource array order must match the position switches below, since positions index these
        // lists directly.
        Collections.addAll(batteryTypes, getContext().getResources().getStringArray(R.array.batteryType));
        Collections.addAll(batteryStandards, getContext().getResources().getStringArray(R.array.batterySys));
        // The JIS picker's hint shows the names of the smallest and largest JIS values, joined by
        // "---".
        capacityTV.setHint(JIS.parseValue(BatterySys.JIS.getMin()).getName() + "---" + JIS.parseValue(BatterySys.JIS.getMax()).getName());
        if (bean != null) {
            confirmBT.setText(R.string.battery_detect_fragment_confirm);
            carTypeET.setText(bean.getCarType());
            // Location value 1 means inside; any other value shows the outside text, while the tag
            // keeps the raw value.
            stateTV.setText(bean.getBatteryLocale() == 1 ? R.string.battery_detect_fragment_inside_battery : R.string.battery_detect_fragment_outside_battery);
            stateTV.setTag(bean.getBatteryLocale());
            // An unknown or null type falls back to position 0, so get() stays within the list as
            // long as the array has at least five entries.
            typeTV.setText(batteryTypes.get(getPositionByBatteryType(bean.getBatteryType())));
            typeTV.setTag(getPositionByBatteryType(bean.getBatteryType()));
            standardTV.setText(batteryStandards.get(getPositionByBatterySys(bean.getBatterySys())));
            standardTV.setTag(getPositionByBatterySys(bean.getBatterySys()));
            // Chooses between the JIS picker and the numeric field and fills whichever one is
            // shown with the stored capacity.
            setCapacity(bean.getBatterySys());
        } else {
            confirmBT.setText(R.string.battery_detect_fragment_add);
            stateTV.setTag(1);
            stateTV.setText(R.string.battery_detect_fragment_inside_battery);
            typeTV.setTag(0);
            typeTV.setText(batteryTypes.get(0));
            standardTV.setTag(0);
            standardTV.setText(batteryStandards.get(0));
            // In add mode the numeric field is visible by default and gets the CCA range as its
            // hint, matching standard position 0.
            capacityET.setHint(getCapacityETHint(BatterySys.CCA));
        }
        // Sets the initial state of the confirm button; in add mode the empty car type leaves it
        // disabled.
        setCommitEnable();

        //引导
        guideLayout1 = findViewById(R.id.guideLayout1);
        guideLayout0 = findViewById(R.id.guideLayout0);
        guideTextView0 = (TextView) findViewById(R.id.guideTextView0);
        next0 = findViewById(R.id.next0);
        next0.setOnClickListener(this);
        pre = findViewById(R.id.pre);
        pre.setOnClickListener(this);
        // The guide and its keyboard-action handling are wired up only when the preference allows;
        // without it, onEditorAction is never registered and the guide views keep their layout
        // visibility.
        if (SharedPreferenceStore.getShowGuide(getContext())) {
            guideTextView0.setVisibility(View.VISIBLE);
            guideLayout1.setVisibility(View.VISIBLE);
            guideLayout0.setVisibility(View.VISIBLE);
            showGuide(currentIndex);
            // Pressing the keyboard action key in either field advances the guide like the next
            // button.
            carTypeET.setOnEditorActionListener(this);
            capacityET.setOnEditorActionListener(this);
        }
    }

    /**
     * Enables confirm only when car type and the capacity control that matters are non-blank. The
     * JIS branch is chosen by comparing the displayed standard text with the enum name, so it
     * depends on the resource string being exactly "JIS".
     */
    private void setCommitEnable() {
        boolean enabled = true;
        if (BatterySys.JIS.name().equals(standardTV.getText().toString())) {
            if (capacityTV.getText().toString().trim().length() <= 0 || carTypeET.getText().toString().trim().length() <= 0) {
                enabled = false;
            }
        } else {
            if (capacityET.getText().toString().trim().length() <= 0 || carTypeET.getText().toString().trim().length() <= 0) {
                enabled = false;
            }
        }
        confirmBT.setEnabled(enabled);
    }

    /**
     * Reads the capacity from the edited bean, so it is only called in edit mode. For JIS the
     * stored number is turned into its name via JIS.parseValue; otherwise the number is written
     * into the field as decimal text.
     */
    private void setCapacity(BatterySys batterySys) {
        if (batterySys == BatterySys.JIS) {
            capacityTV.setText(JIS.parseValue(bean.getCapacity()).getName());
            capacityTV.setVisibility(View.VISIBLE);
            capacityET.setVisibility(View.GONE);
        } else {
            capacityET.setText(String.valueOf(bean.getCapacity()));
            capacityTV.setVisibility(View.GONE);
            capacityET.setVisibility(View.VISIBLE);
            capacityET.setHint(getCapacityETHint(batterySys));
        }
    }

    /**
     * Builds a hint such as "min---max" from the standard's bounds; null gives an empty hint.
     */
    private String getCapacityETHint(BatterySys batterySys) {
        return batterySys == null ? "" : batterySys.getMin() + "---" + batterySys.getMax();
    }

    /**
     * Swaps which capacity control is visible after the standard changes, then rechecks the
     * button, because the required control changed. Text already entered in the hidden control is
     * kept.
     */
    private void setCapacityInputType(BatterySys batterySys) {
        if (batterySys == BatterySys.JIS) {
            capacityET.setVisibility(View.GONE);
            capacityTV.setVisibility(View.VISIBLE);
        } else {
            capacityET.setVisibility(View.VISIBLE);
            capacityTV.setVisibility(View.GONE);
        }
        setCommitEnable();
    }

    /**
     * Moves the highlight to the row for the given step and sets its explanation. Steps 0 and 4
     * open the keyboard on their text field, and steps 1 and 5 close it, so typing is possible
     * only while a text row is highlighted.
     */
    public void showGuide(int index) {

        int reference = 0;

        switch (index) {
            case 0:
                reference = R.id.carTypeLayout;
                guideTextView0.setText(R.string.guide_battery_0);
                showKeyboard(true, carTypeET);
                break;
            case 1:
                guideTextView0.setText(R.string.guide_battery_1);
                reference = R.id.batteryStatusLayout;
                carTypeET.clearFocus();
                showKeyboard(false, carTypeET);
                break;
            case 2:
                reference = R.id.batteryTypeLayout;
                guideTextView0.setText(R.string.guide_battery_2);
                break;
            case 3:
                reference = R.id.batteryStandardLayout;
                guideTextView0.setText(R.string.guide_battery_3);
                break;
            case 4:
                reference = R.id.amountLayout;
                guideTextView0.setText(R.string.guide_battery_4);
                showKeyboard(true, capacityET);
                break;
            case 5:
                reference = R.id.confirm_bt;
                guideTextView0.setText(R.string.guide_battery_5);
                showKeyboard(false, capacityET);
                break;
        }
        // At step 5 only next is hidden; pre keeps the visible state it got at step 4.
        if (index == 0) {
            pre.setVisibility(View.INVISIBLE);
            next0.setVisibility(View.VISIBLE);
        } else if (index == 5) {
            next0.setVisibility(View.INVISIBLE);
        } else {
            pre.setVisibility(View.VISIBLE);
            next0.setVisibility(View.VISIBLE);
        }

        // Existing BELOW and ABOVE rules are removed before the new anchor is added, so the
        // overlays follow only the current row.
        RelativeLayout.LayoutParams guideLayout1LP = (RelativeLayout.LayoutParams) guideLayout1.getLayoutParams();
        guideLayout1LP.removeRule(RelativeLayout.BELOW);
        guideLayout1LP.addRule(RelativeLayout.BELOW, reference);
        guideLayout1.setLayoutParams(guideLayout1LP);

        RelativeLayout.LayoutParams guideLayout0LP = (RelativeLayout.LayoutParams) guideLayout0.getLayoutParams();
        guideLayout0LP.removeRule(RelativeLayout.ABOVE);
        guideLayout0LP.addRule(RelativeLayout.ABOVE, reference);
        guideLayout0.setLayoutParams(guideLayout0LP);

        // The delay lets the new layout pass finish before next0.getTop() is read. The text's top
        // margin becomes next0's top, but never less than 50dp; for example, a top of 20px on a
        // screen where 50dp is 150px gives 150px.
        guideTextView0.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams guideTextView0LP = (RelativeLayout.LayoutParams) guideTextView0.getLayoutParams();
                int minTop = Utils.dip2px(getContext(), 50);
                guideTextView0LP.topMargin = next0.getTop() >= minTop ? next0.getTop() : minTop;
                guideTextView0.setLayoutParams(guideTextView0LP);
            }
        }, 100);
    }

    /**
     * Showing requests focus first, because the input manager only opens the keyboard for a
     * focused view; the window mode keeps it visible. Hiding clears focus and closes the keyboard
     * through the field's window token.
     */
    private void showKeyboard(boolean show, EditText editText) {

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            editText.clearFocus();
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

    }

    /**
     * Each attribute row opens a BatteryAttributeSelectorDialog built with a row-specific mode.
     * The row stays selected until that dialog reports dismissal, and the picked value is copied
     * back into the row's text and tag.
     */
    @Override
    public void onClick(View view) {
        if (view == stateTV) {
            stateTV.setSelected(true);
            final BatteryAttributeSelectorDialog dg = new BatteryAttributeSelectorDialog(getContext(), 1);
            dg.setListener(new BatteryAttributeSelectorDialog.BatteryAttributeSelectorDialogListener() {
                @Override
                public void onSelected(String name, int position) {
                    // The picker position starts at 0 while the location values start at 1, so
                    // position 0 stores 1, which the constructor shows as inside.
                    stateTV.setTag(position + 1);
                    stateTV.setText(name);
                }

                @Override
                public void onDismiss() {
                    stateTV.setSelected(false);
                }
            });
            dg.show();
        } else if (view == typeTV) {
            typeTV.setSelected(true);
            final BatteryAttributeSelectorDialog dg = new BatteryAttributeSelectorDialog(getContext(), 2);
            dg.setListener(new BatteryAttributeSelectorDialog.BatteryAttributeSelectorDialogListener() {
                @Override
                public void onSelected(String name, int position) {
                    typeTV.setTag(position);
                    typeTV.setText(name);
                }

                @Override
                public void onDismiss() {
                    typeTV.setSelected(false);
                }
            });
            dg.show();
        } else if (view == standardTV) {
            standardTV.setSelected(true);
            final BatteryAttributeSelectorDialog dg = new BatteryAttributeSelectorDialog(getContext(), 3);
            dg.setListener(new BatteryAttributeSelectorDialog.BatteryAttributeSelectorDialogListener() {
                @Override
                public void onSelected(String name, int position) {
                    standardTV.setTag(position);
                    standardTV.setText(name);
                    // BatterySys.valueOf needs the picked name to spell an enum constant exactly,
                    // or it throws IllegalArgumentException; the new standard also swaps the
                    // capacity control and its hint.
                    setCapacityInputType(BatterySys.valueOf(name));
                    capacityET.setHint(getCapacityETHint(BatterySys.valueOf(name)));
                }

                @Override
                public void onDismiss() {
                    standardTV.setSelected(false);
                }
            });
            dg.show();
        } else if (view == capacityTV) {
            capacityTV.setSelected(true);
            final BatteryAttributeSelectorDialog dg = new BatteryAttributeSelectorDialog(getContext(), 4);
            dg.setListener(new BatteryAttributeSelectorDialog.BatteryAttributeSelectorDialogListener() {
                @Override
                public void onSelected(String name, int position) {
                    // Only the text is stored for JIS; checkCapacityInput turns the name back into
                    // a number when saving or advancing the guide.
                    capacityTV.setText(name);
                    setCommitEnable();
                }

                @Override
                public void onDismiss() {
                    capacityTV.setSelected(false);
                }
            });
            dg.show();
        } else if (view == confirmBT) {
            save();
        } else if (view == next0) {
            handleGuideNextClick();
        } else if (view == pre) {
            handleGuidePreClick();
        }
    }

    /**
     * Step 0 will not advance with a blank car type. Step 4 builds a throwaway bean from the
     * current tags only so that checkCapacityInput can reject a bad capacity; the bean is
     * discarded. Calls at step 5 do nothing.
     */
    private void handleGuideNextClick() {
        if (currentIndex < 5) {
            if (currentIndex == 0 && StringUtils.isEmpty(carTypeET.getText().toString().trim())) {
                Toast.makeText(getContext(), R.string.battery_detect_fragment_car_type_input_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            if (currentIndex == 4) {
                BatteryInformationBean newBattery = new BatteryInformationBean();
                newBattery.setCarType(carTypeET.getText().toString());
                newBattery.setBatteryLocale((int) stateTV.getTag());
                newBattery.setBatteryType(getBatteryTypeByPosition((int) typeTV.getTag()));
                newBattery.setBatterySys(getBatterySysByPosition((int) standardTV.getTag()));
                if (!checkCapacityInput(newBattery)) {
                    return;
                }
            }
            currentIndex++;
            showGuide(currentIndex);
        }
    }

    /**
     * Going back skips all validation; nothing happens at step 0.
     */
    private void handleGuidePreClick() {
        if (currentIndex > 0) {
            currentIndex--;
            showGuide(currentIndex);
        }
    }

    /**
     * Blank required fields end the call silently; the confirm button's enabled state is what
     * normally prevents reaching them.
     */
    private void save() {
        if (StringUtils.isEmpty(carTypeET.getText().toString())) {
            return;
        }
        if (StringUtils.isEmpty(stateTV.getText().toString())) {
            return;
        }
        if (StringUtils.isEmpty(typeTV.getText().toString())) {
            return;
        }
        if (StringUtils.isEmpty(standardTV.getText().toString())) {
            return;
        }

        BatteryInformationBean newBattery = new BatteryInformationBean();
        newBattery.setCarType(carTypeET.getText().toString());
        // The tags hold Integers set in the constructor or the pickers, so the unboxing casts rely
        // on every tag having been set.
        newBattery.setBatteryLocale((int) stateTV.getTag());
        newBattery.setBatteryType(getBatteryTypeByPosition((int) typeTV.getTag()));
        newBattery.setBatterySys(getBatterySysByPosition((int) standardTV.getTag()));
        if (!checkCapacityInput(newBattery)) {
            return;
        }

        // Links the battery to the most recently used Bluetooth device when one is recorded;
        // otherwise the MAC address is not set.
        BluetoothBean blue = BluetoothDao.getLastDevice(getContext());
        if (blue != null) {
            newBattery.setMacAddr(blue.getAddress());
        }

        // A new battery must have a name not used by another record; -1 is passed as the id to
        // compare against.
        if (bean == null) {
            if (batteryExist(-1)) {
                return;
            }
            newBattery.setCreateTime(System.currentTimeMillis());
        } else {
            // If location, type, standard or capacity changed, the old row is deleted and the
            // freshly built bean, whose id is never set here, is saved with a new creation time.
            if (batteryHasChanged(bean, newBattery)) {
                if (batteryExist(bean.getId())) {
                    return;
                }
                BatteryInfoDao.delete(getContext(), bean.getId());
                newBattery.setCreateTime(System.currentTimeMillis());
            } else {
                if (batteryExist(bean.getId())) {
                    return;
                }
                // When only the name differs, the existing bean is updated and saved, keeping its
                // id, creation time and stored MAC address.
                bean.setCarType(newBattery.getCarType());
                newBattery = bean;
            }
        }
        BatteryInfoDao.save(getContext(), newBattery);

        // The listener gets the bean that was saved, either the new one or the updated original.
        if (listener != null) {
            listener.onSelected(newBattery);
        }
        dismiss();
    }

    /**
     * Asks the DAO whether the trimmed name is taken, passing the id of the battery being edited
     * or -1. On a clash it shows a toast, focuses the name field with the cursor at the end, and
     * returns true so the caller stops.
     */
    private boolean batteryExist(int currentId) {
        boolean exist = false;
        if (BatteryInfoDao.batteryNameExist(getContext(), carTypeET.getText().toString().trim(), currentId)) {
            Toast.makeText(getContext(), R.string.battery_name_exist, Toast.LENGTH_SHORT).show();
            carTypeET.requestFocus();
            carTypeET.setSelection(carTypeET.getText().length());
            exist = true;
        }
        return exist;
    }

    /**
     * Validates the capacity for the bean's standard and writes it into the bean; on failure it
     * shows a toast and returns false, leaving the bean's capacity unset or partly set.
     */
    private boolean checkCapacityInput(BatteryInformationBean newBattery) {
        if (newBattery.getBatterySys() == BatterySys.JIS) {
            if (StringUtils.isEmpty(capacityTV.getText().toString().trim())) {
                Toast.makeText(getContext(), R.string.battery_amount_empty_tip, Toast.LENGTH_SHORT).show();
                return false;
            }
            // The name is upper-cased with the default locale before lookup, and a name JIS does
            // not recognize gives null.
            JIS tmpJIS = JIS.parseName(capacityTV.getText().toString().toUpperCase(Locale.getDefault()));
            if (tmpJIS == null) {
                Toast.makeText(getContext(), R.string.input_capacity_jis_err, Toast.LENGTH_SHORT).show();
                return false;
            }
            newBattery.setCapacity(tmpJIS.getValue());
        } else {
            if (StringUtils.isEmpty(capacityET.getText().toString().trim())) {
                Toast.makeText(getContext(), R.string.battery_amount_empty_tip, Toast.LENGTH_SHORT).show();
                return false;
            }
            try {
                // Text too long for an int, such as "99999999999", throws here and is reported as
                // a number error rather than a range error.
                newBattery.setCapacity(Integer.valueOf(capacityET.getText().toString()));
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.input_capacity_num_err, Toast.LENGTH_SHORT).show();
                return false;
            }
            // Bounds are inclusive: a value equal to getMin() or getMax() passes, and one below or
            // above is rejected.
            if (newBattery.getCapacity() < newBattery.getBatterySys().getMin() || newBattery.getCapacity() > newBattery.getBatterySys().getMax()) {
                Toast.makeText(getContext(), R.string.input_capacity_num_out, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * The car type is not compared, so a rename alone counts as unchanged and takes the in-place
     * update path in save. Enum fields are compared by identity.
     */
    private boolean batteryHasChanged(BatteryInformationBean oldBattery, BatteryInformationBean newBattery) {
        return oldBattery.getBatteryLocale() != newBattery.getBatteryLocale()
                || oldBattery.getBatteryType() != newBattery.getBatteryType()
                || oldBattery.getBatterySys() != newBattery.getBatterySys()
                || oldBattery.getCapacity() != newBattery.getCapacity();
    }

    /**
     * Must stay the inverse of getBatteryTypeByPosition and follow the batteryType array order;
     * null or an unlisted type gives 0.
     */
    private int getPositionByBatteryType(BatteryType type) {
        int position = 0;
        if (type != null) {
            switch (type) {
                case BATTERY_NORMAL:
                    position = 0;
                    break;
                case BATTERY_AGM_PAD:
                    position = 1;
                    break;
                case BATTERY_AGM_ROLL:
                    position = 2;
                    break;
                case BATTERY_GEL:
                    position = 3;
                    break;
                case BATTERY_EFB:
                    position = 4;
                    break;
            }
        }
        return position;
    }

    /**
     * Any position outside 0 to 4 falls back to BATTERY_NORMAL, so a bad tag still produces a
     * valid type.
     */
    private BatteryType getBatteryTypeByPosition(int position) {
        BatteryType type;
        switch (position) {
            case 0:
                type = BatteryType.BATTERY_NORMAL;
                break;
            case 1:
                type = BatteryType.BATTERY_AGM_PAD;
                break;
            case 2:
                type = BatteryType.BATTERY_AGM_ROLL;
                break;
            case 3:
                type = BatteryType.BATTERY_GEL;
                break;
            case 4:
                type = BatteryType.BATTERY_EFB;
                break;
            default:
                type = BatteryType.BATTERY_NORMAL;
                break;
        }
        return type;
    }

    /**
     * Inverse of getBatterySysByPosition; for example, DIN maps to 1 and 1 maps back to DIN. Null
     * or an unlisted standard gives 0.
     */
    private int getPositionByBatterySys(BatterySys type) {
        int position = 0;
        if (type != null) {
            switch (type) {
                case CCA:
                    position = 0;
                    break;
                case DIN:
                    position = 1;
                    break;
                case JIS:
                    position = 2;
                    break;
                case EN:
                    position = 3;
                    break;
                case IEC:
                    position = 4;
                    break;
                case GB:
                    position = 5;
                    break;
                case SAE:
                    position = 6;
                    break;
                case MCA:
                    position = 7;
                    break;
                case BCI:
                    position = 8;
                    break;
                case CA:
                    position = 9;
                    break;
            }
        }
        return position;
    }

    /**
     * Positions outside 0 to 9 fall back to CCA, the same as the add-mode default.
     */
    private BatterySys getBatterySysByPosition(int position) {
        BatterySys sys;
        switch (position) {
            case 0:
                sys = BatterySys.CCA;
                break;
            case 1:
                sys = BatterySys.DIN;
                break;
            case 2:
                sys = BatterySys.JIS;
                break;
            case 3:
                sys = BatterySys.EN;
                break;
            case 4:
                sys = BatterySys.IEC;
                break;
            case 5:
                sys = BatterySys.GB;
                break;
            case 6:
                sys = BatterySys.SAE;
                break;
            case 7:
                sys = BatterySys.MCA;
                break;
            case 8:
                sys = BatterySys.BCI;
                break;
            case 9:
                sys = BatterySys.CA;
                break;
            default:
                sys = BatterySys.CCA;
                break;
        }
        return sys;
    }

    /**
     * Optional; save skips the callback when no listener is set.
     */
    public void setListener(BatterySettingDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The real dismiss runs only when the exit animation ends, so the dialog stays on screen while
     * it plays.
     */
    @Override
    public void dismiss() {
        if (isShow) {
            isShow = false;
            Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_small);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    BatterySettingDialog.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            root.startAnimation(an);
        }
    }

    /**
     * isShow is set even when already showing, so a later dismiss still animates; the enter
     * animation only runs for a dialog not yet shown.
     */
    @Override
    public void show() {
        isShow = true;
        if (!isShowing()) {
            super.show();
            root.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_from_large));
        }
    }

    /**
     * Hardware and soft keys both advance the guide. With a key event, search, next, done or an
     * Enter key-down count unless Shift is held; with a null event, as soft keyboards send, only
     * next and done count.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE ||
                    (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (!event.isShiftPressed()) {
                    handleGuideNextClick();
                    return true;
                }
            }
        } else if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            handleGuideNextClick();
            return true;
        }
        return false;
    }

    /**
     * Receives the saved battery just before the dialog starts closing.
     */
    public interface BatterySettingDialogListener {
        void onSelected(BatteryInformationBean battery);
    }
}
