package com.telrorio.aboutus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telrorio.aboutus.R;
import com.telrorio.aboutus.fragments.aboutpage.AboutPage;
import com.telrorio.aboutus.fragments.aboutpage.Element;

import java.util.Calendar;

public class AboutPageFragment
        extends Fragment {

    public static AboutPageFragment newInstance() {
        return new AboutPageFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AboutPage aboutPage = new AboutPage(getActivity());

        aboutPage.isRTL(false);


        aboutPage.setImage(R.drawable.ic_launcher);
        
        aboutPage.addItem(new Element().setTitle("Version 1.0"));


        aboutPage.addGroup("Connect with us");
        aboutPage.addEmail("contact@publisher.example");
        aboutPage.addFacebook("ExamplePublisher");
        aboutPage.addTwitter("ExamplePub");
        // The Play Store entry uses this app's own package name, read from the application
        // context.
        aboutPage.addPlayStore(getActivity().getApplicationContext().getPackageName());

        aboutPage.addItem((buildCopyrightElement()));
        aboutPage.setDescription("");

        return aboutPage.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    Element buildCopyrightElement() {
        final Element copyRightsElement = new Element();
        // The copy_right resource is used as a format string with the current calendar year as its
        // single argument. getString needs the fragment attached to a context, which holds during
        // onCreateView.
        final String copyright = String.format(getString(R.string.copy_right), Calendar.getInstance().get(Calendar.YEAR));
        copyRightsElement.setTitle(copyright);
        copyRightsElement.setIcon(R.drawable.about_icon_copy_right);
        copyRightsElement.setIconTint(ContextCompat.getColor(getActivity(), R.color.about_item_icon_color));
        copyRightsElement.setGravity(Gravity.CENTER);
        copyRightsElement.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), copyright, Toast.LENGTH_SHORT).show();
            }
        });
        return copyRightsElement;
    }
}
