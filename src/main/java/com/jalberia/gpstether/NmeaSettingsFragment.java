/*
 * Settings screen for the NMEA server. The overridden a inflates the layout and stores the port
 * field and switch in static fields. While NmeaEnabled is set, the switch starts checked and the
 * port field is disabled. p fills the port field from saved preferences.
 */
package com.jalberia.gpstether;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

public class NmeaSettingsFragment extends android.support.v4.app.z{
	
	public static EditText nmeaPortText;
	public static Switch nmeaSwitch;
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup returnView = (ViewGroup) inflater.inflate(R.layout.gps_tether_about, container, false);
		
		// Any failure while wiring the views is swallowed, so the inflated view is still returned.
		try{
			nmeaPortText = (EditText) returnView.findViewById(R.id.txtNmeaPort);
			nmeaSwitch = (Switch) returnView.findViewById(R.id.switchNmea);
			if(GPSTetherActivity.prefs.getBoolean("NmeaEnabled", false)){
				nmeaSwitch.setChecked(true);
				nmeaPortText.setEnabled(false);
			}
			nmeaSwitch.setOnCheckedChangeListener(new NmeaToggleListener(this));
			// Hands the bounds 1 and 65535 to PortRangeFilter for the port field's input.
			nmeaPortText.setFilters(new InputFilter[]{new PortRangeFilter(this, 1, 65535)});
			returnView.findViewById(R.id.imgRateMe).setOnClickListener(new RateMeClickListener(this));
		}
		catch(Exception e){
		}
		
        return returnView;
    }
	
	@Override
	public void p(){
		// Falls back to 10110 when no port has been saved.
		String port = String.valueOf(GPSTetherActivity.prefs.getInt("nmeaPort", 10110));
		nmeaPortText.setText(port);
		super.p();
	}
}
