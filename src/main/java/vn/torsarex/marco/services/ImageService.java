/*
 * getImage reads four saved filter values, maps them to the server's form fields and posts them to
 * images. parser then replaces users with one User per entry of the reply's data array.
 */
package vn.torsarex.marco.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.torsarex.marco.FilterFragment;
import vn.torsarex.marco.R;
import vn.torsarex.marco.model.User;

/**
 * Lists the members who have a photo, filtered by what FilterFragment saved in "prefs".
 */
public class ImageService extends BaseService {
    public ArrayList<User> users = new ArrayList<>();

    public ImageService(Context context, ResponseHandler handler) {
        super(context, handler);
    }

    /**
     * The saved gender and country are positions in the filter's spinners, whose first entry
     * means any; it is sent as "".
     */
    public void getImage() {
        SharedPreferences filter = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        int gender = filter.getInt(FilterFragment.FIL_GEN, 0);
        int nationality = filter.getInt(FilterFragment.FIL_NAT, 0);
        // With nothing saved, the request asks for ages 14 to 40, any gender and any country.
        // Gender position 1 sends M and any other nonzero position sends F. Country position n
        // sends entry n-1 of countries_array.
        post("images", null,
                "min_age", "" + filter.getInt(FilterFragment.FIL_MIN_AGE, 14),
                "max_age", "" + filter.getInt(FilterFragment.FIL_MAX_AGE, 40),
                "gender", gender == 0 ? "" : gender == 1 ? "M" : "F",
                "nationality", nationality == 0 ? ""
                        : mContext.getResources().getStringArray(R.array.countries_array)[nationality - 1]);
    }

    @Override
    public boolean parser(JSONObject result) {
        JSONArray data = result == null ? null : result.optJSONArray("data");
        if (data == null) {
            return false;
        }
        // Cleared only when a data array is present, so a failed reply leaves the previous list in
        // place.
        users.clear();
        for (int i = 0; i < data.length(); i++) {
            users.add(new User(data.optJSONObject(i)));
        }
        return true;
    }
}
