package com.chat.app.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.chat.app.Fragments.Chats;
import com.chat.app.Fragments.Contacts;
import com.chat.app.Fragments.VideoCalls;
import com.chat.app.Fragments.VoiceCalls;

/**
 * The home screen's four pages, in the order of MainActivity's tab icons: chats, voice calls,
 * video calls, contacts.
 */
public class FPAdapter extends FragmentPagerAdapter {

    public FPAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Chats();
            case 1:
                return new VoiceCalls();
            case 2:
                return new VideoCalls();
            default:
                return new Contacts();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
