/*
 * Sdl module device that uses its own name string and opens a fragment named by the mediator
 * instead of the usual control page. All the S3 getters are inherited.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.protocol.channel.CustomMediator;

/**
 * 微联模块.
 */
public class McbGwSdlDev extends McbGwS3Dev {
    public McbGwSdlDev(McbGwS3Info devInfo) {
        super(devInfo);
    }

    @Override
    public int getNameRid() {
        return R.string.mbgw_dev_name_gateway_sdl;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean toControl) {
        if(toControl) {
            // The mediator returns a parcel whose first string is the fragment to start. That
            // fragment gets the ba.k.ifs flag and this device's handle as arguments.
            Parcel data = CustomMediator.getMediator().getGeneratedData("gw.genera.sdl.point", null);
            if(data != null) {
                String fragment = data.readString();
                Bundle args = new Bundle();
                args.putBoolean("ba.k.ifs", true);
                args.putInt("bf.k.handle", getHandle());
                SimpleActivity.startFragment(context, fragment, args);
                // The parcel is recycled only after its string has been read and the fragment has
                // been started.
                data.recycle();
            }
            // Returns true whenever toControl is set, even when no parcel came back and nothing
            // was opened. It returns false only when toControl is false.
            return true;
        }
        return false;
    }
}
