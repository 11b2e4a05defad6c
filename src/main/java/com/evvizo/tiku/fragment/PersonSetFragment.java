/*
 * Edits the reminder switch and time, writes them to the prefs keys NotificationService reads,
 * starts that service so it can act on the new values, and closes the screen. The service is
 * started both when the reminder is turned on and when it is turned off.
 */
package com.evvizo.tiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TimePicker;

import com.evvizo.tiku.R;
import com.evvizo.tiku.service.NotificationService;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.until.ToastUtil;

/**
 * 学习提醒：switches the daily reminder on or off and sets its time into the prefs that
 * NotificationService reads ("open_alarm", "remind_hour", "remind_minute"), then starts it.
 */
public class PersonSetFragment extends BaseFragment {

    private Switch remindSwitch;
    private TimePicker timePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_person_set, container, false);
        setupToolbar(rootView, "学习提醒", R.id.toolbar);
        final PrefsManager prefs = PrefsManager.getInstance();
        remindSwitch = (Switch) rootView.findViewById(R.id.sw_remind);
        timePicker = (TimePicker) rootView.findViewById(R.id.tp_remind);
        // The picker shows 24-hour time, so remind_hour is stored as 0 to 23.
        timePicker.setIs24HourView(true);
        // 默认时间与 NotificationService 一致：20:00
        remindSwitch.setChecked(prefs.getInt("open_alarm") == 1);
        timePicker.setCurrentHour(prefs.getInt("remind_hour", 20));
        timePicker.setCurrentMinute(prefs.getInt("remind_minute", 0));
        rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three prefs are written before the service starts, so the service reads the
                // new values.
                prefs.putInt("open_alarm", remindSwitch.isChecked() ? 1 : 0);
                prefs.putInt("remind_hour", timePicker.getCurrentHour());
                prefs.putInt("remind_minute", timePicker.getCurrentMinute());
                getActivity().startService(new Intent(getActivity(), NotificationService.class));
                ToastUtil.showToast(getActivity(), remindSwitch.isChecked() ? "已开启学习提醒" : "已关闭学习提醒");
                getActivity().finish();
            }
        });
        return rootView;
    }
}
