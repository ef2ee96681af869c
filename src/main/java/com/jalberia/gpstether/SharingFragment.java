/*
 * Sharing screen with a toggle image and label each for AP and Bluetooth sharing. The overridden a
 * loads on and off drawables, inflates the layout, stores the views in static fields, sets each
 * icon from the ApServerEnabled and BtServerEnabled preferences and attaches toggle listeners. p
 * repeats the icon refresh. The static update methods change an icon without a fragment instance.
 * It also implements three Google Play services callback interfaces with empty bodies.
 */
package com.jalberia.gpstether;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;

public class SharingFragment extends android.support.v4.app.z implements com.google.android.gms.common.api.s, 
com.google.android.gms.common.api.t,
com.google.android.gms.location.g{
	
	/**
	 * Static so updateApIcon and updateBtIcon reach the current views from any caller; these stay
	 * null until a has inflated the layout.
	 */
	public static TextView nmeaAddressText;
	public static AppCompatImageView apSharingImage;
	public static AppCompatImageView btSharingImage;
	public static Drawable apOnDrawable;
	public static Drawable btOnDrawable;
	public static Drawable apOffDrawable;
	public static Drawable btOffDrawable;
	
	
    /**
     * Builds a client with this fragment as both callback listeners and calls b on it. It then
     * sets up a LocationRequest with the values 100, 1000L and 100L, and hands the result of the
     * final call to a LocationSettingsCallback holding this fragment and the client.
     */
    final void connectLocationClient(){
        com.google.android.gms.common.api.q googleApiClient = new com.google.android.gms.common.api.r(h())
	    .a(com.google.android.gms.location.i.a)
	    .a((com.google.android.gms.common.api.s) this)
	    .a((com.google.android.gms.common.api.t) this).b();
	   
	    googleApiClient.b();
	    
        LocationRequest request = LocationRequest.a();
        
        request.a(100);
        request.a(1000L);
        request.b(100L);
		
        com.google.android.gms.location.m builder = new com.google.android.gms.location.m().a(request);
        builder.a(true);
        
        com.google.android.gms.location.i.d.a(googleApiClient, builder.a()).a(new LocationSettingsCallback(this, googleApiClient));
        
	}
    
    /**
     * This and the three callbacks below have empty bodies, so events delivered to them cause no
     * action here.
     */
    @Override
    public void a(Bundle connectionHint) {
	}

	@Override
	public void a(int cause) {
	}
	
	@Override
	public void a(ConnectionResult result) {
	}

	@Override
	public void a(Location location) {}
	
	/**
	 * Swaps the AP image and records its state in the view tag as "1" or "0"; turning it off also
	 * clears the NMEA address text. The null checks make calls before inflation do nothing.
	 */
	public static void updateApIcon(boolean enabled){
	    if(enabled){
	    	if(apSharingImage != null){
	    		apSharingImage.setImageDrawable(apOnDrawable);
	    		apSharingImage.setTag("1");
	    	}
	    }else{
	    	if(apSharingImage != null){
	    		apSharingImage.setImageDrawable(apOffDrawable);
	    		apSharingImage.setTag("0");
	    	}
	    	if(nmeaAddressText != null){
	    		nmeaAddressText.setText("");
	    	}
	    }
	}
	/**
	 * Same as updateApIcon for the Bluetooth image, with no address text to clear.
	 */
	public static void updateBtIcon(boolean enabled){
	    if(enabled){
	    	if(btSharingImage != null){
	    		btSharingImage.setImageDrawable(btOnDrawable);
	    		btSharingImage.setTag("1");
	    	}
	    }else{
	    	if(btSharingImage != null){
	    		btSharingImage.setImageDrawable(btOffDrawable);
	    		btSharingImage.setTag("0");
	    	}
	    }
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Versions above KITKAT_WATCH use the two-argument getDrawable with null, and older ones
        // use the single-argument form.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
    		apOnDrawable = i().getDrawable(R.drawable.toggle_ap_server_on,null);
    		apOffDrawable = i().getDrawable(R.drawable.toggle_ap_server_off,null);
    		btOnDrawable = i().getDrawable(R.drawable.toggle_bt_server_on,null);
    		btOffDrawable = i().getDrawable(R.drawable.toggle_bt_server_off,null);
    	}
    	else{
    		apOnDrawable = i().getDrawable(R.drawable.toggle_ap_server_on);
    		apOffDrawable = i().getDrawable(R.drawable.toggle_ap_server_off);
    		btOnDrawable = i().getDrawable(R.drawable.toggle_bt_server_on);
    		btOffDrawable = i().getDrawable(R.drawable.toggle_bt_server_off);
    	}
		ViewGroup returnView = (ViewGroup) inflater.inflate(R.layout.gps_tether_sharing, container, false);
		apSharingImage = (AppCompatImageView) returnView.findViewById(R.id.imgApSharing);
		btSharingImage = (AppCompatImageView) returnView.findViewById(R.id.imgBtSharing);
		TextView txtApSharing = (TextView) returnView.findViewById(R.id.txtApSharing);
		TextView txtBtSharing = (TextView) returnView.findViewById(R.id.txtBtSharing);
		if(GPSTetherActivity.prefs.getBoolean("ApServerEnabled", false)){
			updateApIcon(true);
		}
		else{
			updateApIcon(false);
		}
		if(GPSTetherActivity.prefs.getBoolean("BtServerEnabled", false)){
			updateBtIcon(true);
		}
		else{
			updateBtIcon(false);
		}
		// Each image and its label get their own listener instance, so tapping either one runs the
		// same kind of listener.
		if(apSharingImage!=null){
			apSharingImage.setOnClickListener(new ApToggleListener(this));
		}
		if(btSharingImage!=null){
			btSharingImage.setOnClickListener(new BtToggleListener(this));
		}
		if(txtApSharing!=null){
			txtApSharing.setOnClickListener(new ApToggleListener(this));
		}
		if(txtBtSharing!=null){
			txtBtSharing.setOnClickListener(new BtToggleListener(this));
		}
		nmeaAddressText = (TextView) returnView.findViewById(R.id.txtNmeaAddress);
        return returnView;
    }
    
	@Override
	public void p(){
		super.p();
    	// Each preference read is wrapped separately, so a failure on the AP icon does not stop
    	// the Bluetooth icon refresh.
    	try{
    		if(GPSTetherActivity.prefs.getBoolean("ApServerEnabled", false)){
    			updateApIcon(true);
    		}
    		else{
    			updateApIcon(false);
    		}
    	}
    	catch(Exception ignore){
    		
    	}
    	try{
    		if(GPSTetherActivity.prefs.getBoolean("BtServerEnabled", false)){
    			updateBtIcon(true);
    		}
    		else{
    			updateBtIcon(false);
    		}
    	}
    	catch(Exception ignore){
    		
    	}
	}
}
