/*
 * Shows the editor's main tool bar as a horizontally scrolling row of buttons, and turns each
 * click into either a tool fragment swapped into the bottom bar container or a separate tool
 * activity. onCreateView inflates the row and lets initToolIcons restyle it. It then hides the
 * buttons listed in the arguments and attaches this fragment as click listener to each child that
 * is still visible. onClick writes a tool number into the host activity's toolType. For tools that
 * run as their own activity, it first places the HD bitmap in a static field of the target class
 * and then starts that activity. The host must be an IxmeNiaActivity, and the horizontal scroll
 * offset is kept in a field between onPause and onResume.
 */
package com.ixmenia.sdk.bottombar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.activity.IxmeNiaAppsActivity;
import com.ixmenia.sdk.activity.IxmeNiaCropActivity;
import com.ixmenia.sdk.activity.IxmeNiaDrawActivity;
import com.ixmenia.sdk.activity.IxmeNiaStickerActivity;
import com.ixmenia.sdk.activity.IxmeNiaTextActivity;
import com.ixmenia.sdk.utils.ActivityChecks;
import com.ixmenia.sdk.utils.ToolIconResources;

public class BottomBarFragment extends Fragment implements View.OnClickListener
{
    private HorizontalScrollView scrollView;
    /**
     * Parent of the tool buttons; the tools-to-hide argument refers to child indexes in this
     * container, and the lookups in initToolIcons search only inside it.
     */
    private LinearLayout buttonContainer;

    /**
     * Set in onCreateView from getActivity(); every open method and onClick reach the fragment
     * manager, bitmaps and toolType through it.
     */
    private IxmeNiaActivity activity;
    /**
     * Horizontal scroll offset saved in onPause and reapplied in onResume; it starts at 0, so the
     * first resume leaves the row at its left edge.
     */
    private int scrollPosition;
    
    /**
     * Replace the bottom bar fragment with the selected tool fragment.
     */
    private void openAdjustment(int id)
    {
        // Every adjustment button shares EditFragment; only the int stored under the "TYPE"
        // argument key tells them apart, so that key and its values are the contract with
        // EditFragment.
        EditFragment editFragment = new EditFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", id);
        editFragment.setArguments(bundle);
        // The tool takes the same container id this bar occupies, so the bar is removed while the
        // tool is shown.
        fragmentTransaction.replace(
                R.id.ds_photo_editor_bottom_bar_fragment_container,
                editFragment);
        // Putting the transaction on the back stack means Back, or a popBackStack call from the
        // tool (as OrientationFragment makes on error), reverses the replace and brings this bar
        // back.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Replace the bottom bar fragment with the selected tool fragment.
     */
    private void openOrientation()
    {
        // Unlike openAdjustment, no arguments are set; OrientationFragment reads the image
        // straight from the activity.
        OrientationFragment orientationFragment = new OrientationFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(
                R.id.ds_photo_editor_bottom_bar_fragment_container,
                orientationFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Replace the bottom bar fragment with the selected tool fragment.
     */
    private void openFilters()
    {
        // Same replace-and-back-stack pattern as openOrientation, with FilterFragment in the
        // container.
        FilterFragment filterFragment = new FilterFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(
                R.id.ds_photo_editor_bottom_bar_fragment_container,
                filterFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Replace the bottom bar fragment with the selected tool fragment.
     */
    private void openFrames()
    {
        FrameFragment frameFragment = new FrameFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(
                R.id.ds_photo_editor_bottom_bar_fragment_container,
                frameFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * When the activity check passes, hides the SDK and apps buttons and sets
     * the icons of the remaining bottom bar buttons.
     */
    public void initToolIcons()
    {
        // Everything below runs only when isCustomized returns true; otherwise the icons from the
        // layout stay, and the SDK and apps buttons stay visible.
        if (ActivityChecks.isCustomized(activity)) {
            View ixmeNiaBtnSdk = buttonContainer.findViewById(R.id.ds_photo_editor_btn_sdk);
            // The null checks allow layouts without these two buttons; the lookups that follow
            // have no such check, so each of those ids must exist inside buttonContainer.
            if (ixmeNiaBtnSdk != null && ixmeNiaBtnSdk.getVisibility() != View.GONE) {
                ixmeNiaBtnSdk.setVisibility(View.GONE);
            }

            View ixmeNiaBtnApps = buttonContainer.findViewById(R.id.ds_photo_editor_btn_apps);
            if (ixmeNiaBtnApps != null && ixmeNiaBtnApps.getVisibility() != View.GONE) {
                ixmeNiaBtnApps.setVisibility(View.GONE);
            }

            Button ixmeNiaBtnFilters = buttonContainer.findViewById(R.id.ds_photo_editor_btn_filters);
            // Arguments are left, top, right, bottom, so the icon is drawn above the button text,
            // and a 0 means no drawable on that side.
            ixmeNiaBtnFilters.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getFiltersIcon(), 0, 0);

            Button ixmeNiaBtnFrame = buttonContainer.findViewById(R.id.ds_photo_editor_btn_frame);
            ixmeNiaBtnFrame.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getFrameIcon(), 0, 0);

            Button ixmeNiaBtnRoundCorner = buttonContainer.findViewById(R.id.ds_photo_editor_btn_round_corner);
            ixmeNiaBtnRoundCorner.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getRoundCornerIcon(), 0, 0);

            Button ixmeNiaBtnExposure = buttonContainer.findViewById(R.id.ds_photo_editor_btn_exposure);
            ixmeNiaBtnExposure.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getExposureIcon(), 0, 0);

            Button ixmeNiaBtnContrast = buttonContainer.findViewById(R.id.ds_photo_editor_btn_contrast);
            ixmeNiaBtnContrast.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getContrastIcon(), 0, 0);

            Button ixmeNiaBtnVignette = buttonContainer.findViewById(R.id.ds_photo_editor_btn_vignette);
            ixmeNiaBtnVignette.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getVignetteIcon(), 0, 0);

            Button ixmeNiaBtnCrop = buttonContainer.findViewById(R.id.ds_photo_editor_btn_crop);
            ixmeNiaBtnCrop.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getCropIcon(), 0, 0);

            Button ixmeNiaBtnOrientation = buttonContainer.findViewById(R.id.ds_photo_editor_btn_orientation);
            ixmeNiaBtnOrientation.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getOrientationIcon(), 0, 0);

            Button ixmeNiaBtnSaturation = buttonContainer.findViewById(R.id.ds_photo_editor_btn_saturation);
            ixmeNiaBtnSaturation.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getSaturationIcon(), 0, 0);

            Button ixmeNiaBtnSharpness = buttonContainer.findViewById(R.id.ds_photo_editor_btn_sharpness);
            ixmeNiaBtnSharpness.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getSharpnessIcon(), 0, 0);

            Button ixmeNiaBtnWarmth = buttonContainer.findViewById(R.id.ds_photo_editor_btn_warmth);
            ixmeNiaBtnWarmth.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getWarmthIcon(), 0, 0);

            Button ixmeNiaBtnPixelate = buttonContainer.findViewById(R.id.ds_photo_editor_btn_pixelate);
            ixmeNiaBtnPixelate.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getPixelateIcon(), 0, 0);

            Button ixmeNiaBtnDraw = buttonContainer.findViewById(R.id.ds_photo_editor_btn_draw);
            ixmeNiaBtnDraw.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getDrawIcon(), 0, 0);

            Button ixmeNiaBtnSticker = buttonContainer.findViewById(R.id.ds_photo_editor_btn_sticker);
            ixmeNiaBtnSticker.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getStickerIcon(), 0, 0);

            Button ixmeNiaBtnText = buttonContainer.findViewById(R.id.ds_photo_editor_btn_text);
            ixmeNiaBtnText.setCompoundDrawablesWithIntrinsicBounds(0, ToolIconResources.getTextIcon(), 0, 0);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        final int viewId = v.getId();

        // Each branch opens its tool and records the tool type on the activity
        if (viewId == R.id.ds_photo_editor_btn_contrast) {
            // The argument and toolType use separate numberings: contrast passes 2 as the
            // EditFragment type but records 5 as toolType.
            openAdjustment(2);
            activity.toolType = 5;
        } else if (viewId == R.id.ds_photo_editor_btn_saturation) {
            openAdjustment(3);
            activity.toolType = 9;
        } else if (viewId == R.id.ds_photo_editor_btn_exposure) {
            openAdjustment(1);
            activity.toolType = 4;
        } else if (viewId == R.id.ds_photo_editor_btn_warmth) {
            openAdjustment(5);
            activity.toolType = 11;
        } else if (viewId == R.id.ds_photo_editor_btn_round_corner) {
            openAdjustment(6);
            activity.toolType = 3;
        } else if (viewId == R.id.ds_photo_editor_btn_pixelate) {
            openAdjustment(7);
            activity.toolType = 12;
        } else if (viewId == R.id.ds_photo_editor_btn_sharpness) {
            openAdjustment(8);
            activity.toolType = 10;
        } else if (viewId == R.id.ds_photo_editor_btn_vignette) {
            openAdjustment(9);
            activity.toolType = 6;
        } else if (viewId == R.id.ds_photo_editor_btn_orientation) {
            openOrientation();
            activity.toolType = 8;
        } else if (viewId == R.id.ds_photo_editor_btn_filters) {
            openFilters();
            activity.toolType = 1;
        } else if (viewId == R.id.ds_photo_editor_btn_frame) {
            openFrames();
            activity.toolType = 2;
        } else if (viewId == R.id.ds_photo_editor_btn_crop) {
            // Set the static variables for the crop activity
            IxmeNiaActivity.intentResult = null;
            // The full-resolution bitmap is handed over through a static field on the crop class
            // rather than in the intent, and it is set before the activity starts so it is there
            // when the crop screen opens.
            IxmeNiaCropActivity.original = activity.getHdBitmap();

            Intent cropIntent = new Intent(activity, IxmeNiaCropActivity.class);
            // Android hands request code 3 back with the result to the host activity, and the
            // codes 1 to 4 used in this method keep the sticker, text, crop and draw results
            // apart.
            activity.startActivityForResult(cropIntent, 3);
            activity.toolType = 7;
        } else if (viewId == R.id.ds_photo_editor_btn_sticker) {
            // Set the static variables for the sticker tool activity
            IxmeNiaActivity.intentResult = null;
            IxmeNiaStickerActivity.original = activity.getHdBitmap();

            Intent stickerIntent = new Intent(activity, IxmeNiaStickerActivity.class);
            activity.startActivityForResult(stickerIntent, 1);
            activity.toolType = 14;
        } else if (viewId == R.id.ds_photo_editor_btn_text) {
            // Set the static variables for the text tool activity
            IxmeNiaActivity.intentResult = null;
            IxmeNiaTextActivity.original = activity.getHdBitmap();

            Intent textIntent = new Intent(activity, IxmeNiaTextActivity.class);
            activity.startActivityForResult(textIntent, 2);
            activity.toolType = 15;
        } else if (viewId == R.id.ds_photo_editor_btn_draw) {
            // Set the static variables for the draw tool activity
            IxmeNiaActivity.intentResult = null;
            IxmeNiaDrawActivity.original = activity.getHdBitmap();

            Intent drawIntent = new Intent(activity, IxmeNiaDrawActivity.class);
            activity.startActivityForResult(drawIntent, 4);
            activity.toolType = 13;
        } else if (viewId == R.id.ds_photo_editor_btn_sdk) {
            // Open the website
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sdk-vendor.example/"));
            // The website and apps screens are started without a request code, and toolType is
            // left unchanged for both.
            activity.startActivity(i);

        } else if (viewId == R.id.ds_photo_editor_btn_apps) {
            // Open the apps activity
            Intent appsIntent = new Intent(activity, IxmeNiaAppsActivity.class);
            activity.startActivity(appsIntent);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager itself adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_ds_photo_editor_main_bottom_bar,
                container, false);
        // The host must be a IxmeNiaActivity, or this cast throws.
        activity = (IxmeNiaActivity) getActivity();
        scrollView = view.findViewById(R.id.ds_photo_editor_main_bottom_bar_scroll_view);
        buttonContainer = view.findViewById(R.id.ds_photo_editor_main_bottom_bar_button_container);

        // Initialize the buttons icons
        initToolIcons();

        // Grab the bottom bar fragment parameters
        Bundle b = this.getArguments();
        // getArguments() must return a bundle here; if the array is missing under this key, every
        // tool stays visible.
        int[] toolsToHide = b.getIntArray("ds_photo_editor_tools_to_hide");

        // Hide any tools that were specified
        if (toolsToHide != null && toolsToHide.length > 0)
        {
            for (int i=0; i < toolsToHide.length; i++)
            {
                // Values are child indexes of buttonContainer, not view ids, and only 1 to 15 are
                // accepted: for {3, 20, 0} the child at index 3 is hidden, while 20 and 0 are
                // skipped.
                if (toolsToHide[i] >= 1
                        && toolsToHide[i] <= 15)
                {
                    // getChildAt returns null for an index past the last child, which the check
                    // below covers when the layout has fewer children.
                    View tool = buttonContainer.getChildAt(toolsToHide[i]);
                    if (tool != null) {
                        tool.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Register for click events
        for (int i=0; i < buttonContainer.getChildCount(); i++) {
            // Hiding happens before this loop, both above and in initToolIcons, so buttons set to
            // GONE never receive this listener and cannot be clicked into a tool.
            View childView = buttonContainer.getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
               childView.setOnClickListener(this);
            }
        }

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Read in onPause while the scroll view still holds its offset; onResume writes it back,
        // so returning to the bar keeps the user's place in the row.
        scrollPosition = scrollView.getScrollX();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        scrollView.setScrollX(scrollPosition);
    }
}
