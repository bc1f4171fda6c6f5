/*
 * Settings screen built from R.xml.settings, where each of five preferences gets its own click
 * listener. One opens a single-choice dialog for the frame type, and the others send intents to
 * browse the publisher's store listings, send feedback email, share the store link and rate the
 * app. The frame choice is saved as an int index under key "idName" in the "ExitCounts"
 * preferences file and read back to preselect the dialog.
 */
package com.elnevo.videotoimageconverter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class Preferenceactivity extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    Preference feedback, more, share, rate;
    Preference frame;
    AlertDialog levelDialog;
    /**
     * An item's position in this array is the value stored: 0 for the first label, 1 for the
     * second.
     */
    final CharSequence[] items = {"Default", "For Intstagram"};
    /**
     * Refreshed from preferences every time the dialog opens.
     */
    int frameChoice;
    /**
     * Names the preferences file, not a key; the key used inside that file is "idName".
     */
    public static final String Exitcount = "ExitCounts";


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        feedback = findPreference("feedback");
        // Each key must exist in R.xml.settings, because a missing key makes findPreference return
        // null and the setter call that follows then throws.
        frame = findPreference("Change_Frame");
        frame.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SingleChoice();
                // Returning false leaves the preference's default click handling in place.
                return false;
            }
        });
        more = findPreference("more");
        more.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A market: URI fails to resolve when no store app is installed; startActivity
                // then throws and the toast is shown instead.
                try {
                    Intent more = new Intent(Intent.ACTION_VIEW);
                    more.setData(Uri.parse("market://search?q=pub:" + "Sample Developer"));
                    getActivity().startActivity(more);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Install Playstore", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("text/email");
                // EXTRA_EMAIL expects a String array, even for a single recipient.
                Email.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"support@mail.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_vid));
                // The chooser lets the user pick which app sends the message.
                startActivity(Intent.createChooser(Email, "Send Feedback:"));
                return true;
            }
        });

        share = findPreference("share");
        share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // The shared text is the store listing URL for this package.
                String shareBody = "https://play.google.com/store/apps/details?id=com.elnevo.videotoimageconverter";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sharevia)));
                return false;
            }
        });

        rate = findPreference("rate");
        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Intent rate = new Intent(Intent.ACTION_VIEW);
                    // Uses the runtime package name, so the rate link always points to the
                    // installed app's own listing.
                    rate.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    getActivity().startActivity(rate);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Install Playstore", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown over the album list, so it needs a background of its own.
        getView().setBackgroundColor(Color.WHITE);
    }

    /**
     * Preselects the saved index, saves the tapped index at once and then closes the dialog; there
     * is no confirm button. Example: with 1 stored, the second label appears checked, and tapping
     * the first writes 0.
     */
    private void SingleChoice() {
        // With nothing stored the default 0 applies, so the first item is checked.
        frameChoice = getActivity().getSharedPreferences(Exitcount, Context.MODE_PRIVATE).getInt("idName", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.dialogtitle));

        builder.setSingleChoiceItems(items, frameChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:

                        SharedPreferences exitp = getActivity().getSharedPreferences(Exitcount, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = exitp.edit();

                        editor.putInt("idName", 0); // Storing integer

                        // commit writes synchronously, so the value is on disk before the dialog
                        // closes.
                        editor.commit(); // commit changes

                        break;
                    case 1:
                        SharedPreferences exitpp = getActivity().getSharedPreferences(Exitcount, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorr = exitpp.edit();

                        editorr.putInt("idName", 1); // Storing integer

                        editorr.commit(); // commit changes
                        break;

                }
                // levelDialog is already set here, because create assigns it before show and a
                // click can only come after show.
                levelDialog.dismiss();
            }
        });
        levelDialog = builder.create();
        levelDialog.show();
    }

    /**
     * Not registered on any preference in this class, so it is never called from here.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        return false;
    }
}
