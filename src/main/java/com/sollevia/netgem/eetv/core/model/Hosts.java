/*
 * Stores six host strings and can travel either through Java serialization or as an Android
 * Parcelable. The Parcel constructor and writeToParcel handle the fields in the same fixed order:
 * pvr, epg, cmd, crm, authdevice, upgradedevice. Adding a field means adding it at the same
 * position in both. Unlike the other models here, the setters return void, so they cannot be
 * chained.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Hosts implements Serializable, Parcelable{

    private String pvr;
    private String epg;
    private String cmd;
    private String crm;
    private String authdevice;
    private String upgradedevice;

    public Hosts(Parcel in){
        pvr = in.readString();
        epg = in.readString();
        cmd = in.readString();
        crm = in.readString();
        authdevice = in.readString();
        upgradedevice = in.readString();
    }

    /**
     * The no-argument constructor leaves every host null until the setters fill it in.
     */
    public Hosts(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pvr);
        dest.writeString(epg);
        dest.writeString(cmd);
        dest.writeString(crm);
        dest.writeString(authdevice);
        dest.writeString(upgradedevice);
    }

    /**
     * CREATOR is declared with the raw Creator type, so callers get no generic typing from it; its
     * newArray sizes arrays for Android's bulk unparcelling.
     */
    public static final Creator CREATOR = new Creator() {
        public Hosts createFromParcel(Parcel in) {
            return new Hosts(in);
        }

        public Hosts[] newArray(int size) {
            return new Hosts[size];
        }
    };

    public String getPvr() {
        return pvr;
    }

    public void setPvr(String pvr) {
        this.pvr = pvr;
    }

    public String getEpg() {
        return epg;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getCrm() {
        return crm;
    }

    public void setCrm(String crm) {
        this.crm = crm;
    }

    public String getAuthdevice() {
        return authdevice;
    }

    public void setAuthdevice(String authdevice) {
        this.authdevice = authdevice;
    }

    public String getUpgradedevice() {
        return upgradedevice;
    }

    public void setUpgradedevice(String upgradedevice) {
        this.upgradedevice = upgradedevice;
    }

}
