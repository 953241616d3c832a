/*
 * Shows a grid of user images, three per list row, fetched through ImageService when the view is
 * created. The users list is handed to ImageAdapter by reference, so onSuccess refills that same
 * list and notifies the adapter. Tapping an image pushes a ProfileFragment for the User stored in
 * the image's tag, and the filter button pushes a FilterFragment. Both go on the back stack and
 * hide the filter button, which the scroll listener also hides while scrolling down and shows
 * while scrolling up.
 */
package vn.torsarex.marco;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.torsarex.marco.helper.TypefaceUtil;
import vn.torsarex.marco.model.User;
import vn.torsarex.marco.services.BaseService;
import vn.torsarex.marco.services.ImageService;

public class HomeFragment extends BaseFragment {
    ImageService imageService;
    ImageAdapter imageAdapter;

    /**
     * Shared with the adapter, so it is changed in place; assigning a new list here would leave
     * the adapter showing the old one.
     */
    ArrayList<User> users = new ArrayList<>();

    ListView listview;
    LinearLayout btnFilter;

    /**
     * Returns a new instance on every call, so only HomeActivity's lookup by tag lets an existing
     * fragment be reused.
     */
    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        TypefaceUtil.overrideFonts(view);
        listview = view.findViewById(R.id.list_view);
        // Lets rows draw into the list's padding area as they scroll instead of being clipped at
        // its edge.
        listview.setClipToPadding(false);
        imageService = new ImageService(getActivity(), this);
        btnFilter = view.findViewById(R.id.btn_filter);
        btnFilter.setVisibility(View.VISIBLE);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                fm.findFragmentByTag(FilterFragment.class.getSimpleName());
                ft.replace(R.id.container, FilterFragment.getInstance(), FilterFragment.class.getSimpleName());
                ft.addToBackStack(null);
                ft.commit();
                btnFilter.setVisibility(View.INVISIBLE);
            }
        });
        // Cell side is the screen width less 40dp of margins, split three ways: on a 1080px-wide
        // screen at density 3, 40dp is 120px, leaving 960px and cells of 320px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        width = width - px;
        imageAdapter = new ImageAdapter(getActivity(), users,width/3);
        imageAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFilter.setVisibility(View.INVISIBLE);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The adapter tags each image with its User, so the clicked view's tag is the
                // profile to open.
                ft.replace(R.id.container, ProfileFragment.getInstance((User)v.getTag()), ProfileFragment.class.getSimpleName());
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible row at the last scroll state change; it starts at 0, the top of the
            // list.
            int mLastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Positions are compared only when the scroll state changes, not on every scroll
                // frame. For example, a first visible row moving from 2 to 5 hides the button,
                // from 5 to 3 shows it, and an unchanged row leaves it as it is.
                if (view.getId() == listview.getId()) {
                    final int currentFirstVisibleItem = listview.getFirstVisiblePosition();

                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        btnFilter.setVisibility(View.INVISIBLE);
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        btnFilter.setVisibility(View.VISIBLE);
                    }

                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listview.setAdapter(imageAdapter);
        // The result comes back through onSuccess.
        imageService.getImage();
        return view;
    }

    @Override
    /**
     * Image service
     */
    public void onSuccess(BaseService service, JSONObject response) {
        // If the parser rejects the response the grid keeps its current contents. On success the
        // list is cleared before addAll, so repeated fetches replace the users instead of
        // duplicating them.
        if (imageService.parser(response)) {
            users.clear();
            users.addAll(imageService.users);
            imageAdapter.notifyDataSetChanged();
        }
    }


}
