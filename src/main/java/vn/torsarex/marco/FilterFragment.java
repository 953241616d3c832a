/*
 * Edits a search filter of age range, gender and nationality, stored in the "prefs" shared
 * preferences under the FIL_ keys. When the view is created, saved values or the 14 to 40 defaults
 * are loaded into the views. A RangeSeekBar sets the age range and mirrors it into two disabled
 * spinners. Apply writes all four values, then puts a HomeFragment back in the container.
 */
package vn.torsarex.marco;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import vn.torsarex.marco.helper.TypefaceUtil;

public class FilterFragment extends BaseFragment {
    /**
     * The keys are public so other readers of the same preferences file use the same names. Gender
     * and nationality are stored as spinner positions, not as values.
     */
    public static final String FIL_NAT = "country";
    public static final String FIL_GEN = "gender";
    public static final String FIL_MIN_AGE = "min_age";
    public static final String FIL_MAX_AGE = "max_age";

    private LinearLayout mBtnFilterApply;
    private Spinner mEditAge1;
    private Spinner mEditAge2;
    private Spinner mEditGender;
    private Spinner mEditNational;

    private Context mContext;
    /**
     * minAge and maxAge hold the range last loaded by setView or reported by the seek bar, and
     * these are the values Apply saves.
     */
    private int minAge;
    private int maxAge;
    private RangeSeekBar<Integer> mAgeRange;

    public static FilterFragment getInstance() {
        return new FilterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        TypefaceUtil.overrideFonts(view);

        mContext = getActivity().getApplicationContext();

        // 1. Age spinners, driven by the RangeSeekBar (14 to 40)
        mEditAge1 = view.findViewById(R.id.edit_age1);
        mEditAge2 = view.findViewById(R.id.edit_age2);
        // The age spinners only display the range; the user changes it on the seek bar.
        mEditAge1.setEnabled(false);
        mEditAge2.setEnabled(false);

        // 2. Gender
        mEditGender = view.findViewById(R.id.edit_gender);
        // 3. Nationality
        mEditNational = view.findViewById(R.id.edit_national);


        // filter button
        mBtnFilterApply = view.findViewById(R.id.btn_filter_apply);

        // on click
        mBtnFilterApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilSaved();

                // replace the current fragment by the HomeFragment
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // An existing HomeFragment found by its class-name tag is reused; otherwise a new
                // one is made under the same tag, so later lookups find it.
                Fragment fragment = fm.findFragmentByTag(HomeFragment.class.getSimpleName());
                if (fragment == null) {
                    ft.replace(R.id.container, HomeFragment.getInstance(),
                            HomeFragment.class.getSimpleName());
                } else {
                    ft.replace(R.id.container, fragment, HomeFragment.class.getSimpleName());
                }
                // The back stack pop and the replace are both queued here and run later by the
                // fragment manager.
                fm.popBackStack();
                ft.commit();
            }
        });


        //// Age
        // initialize RangeSeekBar
        mAgeRange = new RangeSeekBar<Integer>(14, 40, getActivity());
        mAgeRange.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                minAge = minValue;
                maxAge = maxValue;

                // Spinner positions are offsets from 14, so an age of 20 selects position 6 and 40
                // selects position 26. This relies on the spinner items starting at 14 and rising
                // in steps of one.
                mEditAge1.setSelection(minAge - 14);
                mEditAge2.setSelection(maxAge - 14);
            }
        });

        LinearLayout layout = view.findViewById(R.id.layout_age_filter);
        layout.addView(mAgeRange);


        // set default values
        setView();

        return view;
    }


    private void setFilSaved() {
        // editor.commit writes to disk before returning.
        SharedPreferences filSaved = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = filSaved.edit();

        editor.putInt(FIL_MIN_AGE, minAge);
        editor.putInt(FIL_MAX_AGE, maxAge);
        editor.putInt(FIL_GEN, mEditGender.getSelectedItemPosition());
        editor.putInt(FIL_NAT, mEditNational.getSelectedItemPosition());

        editor.commit();
    }

    private void setView() {
        SharedPreferences filSaved = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Missing keys fall back to the full 14 to 40 range and the first gender and nationality
        // items. On a first run the age spinners therefore show positions 0 and 26.
        if (filSaved != null) {
            mEditAge1.setSelection(filSaved.getInt(FilterFragment.FIL_MIN_AGE, 14) - 14);
            mEditAge2.setSelection(filSaved.getInt(FilterFragment.FIL_MAX_AGE, 40) - 14);
            mEditGender.setSelection(filSaved.getInt(FilterFragment.FIL_GEN, 0));
            mEditNational.setSelection(filSaved.getInt(FilterFragment.FIL_NAT, 0));
            mAgeRange.setSelectedMinValue(filSaved.getInt(FilterFragment.FIL_MIN_AGE, 14));
            mAgeRange.setSelectedMaxValue(filSaved.getInt(FilterFragment.FIL_MAX_AGE, 40));
            // minAge and maxAge are assigned directly, so Apply saves the loaded range even if the
            // user never moves the seek bar.
            minAge = filSaved.getInt(FilterFragment.FIL_MIN_AGE, 14);
            maxAge = filSaved.getInt(FilterFragment.FIL_MAX_AGE, 40);
        }
    }
}
