/*
 * Shows one user's profile: a screen-wide square photo loaded through Picasso, the nickname, a
 * line of age, nationality and gender, and a status message. A button copies the nickname to the
 * clipboard. The user arrives as a serializable argument that getInstance stores and onCreateView
 * reads back under the same key.
 */
package vn.torsarex.marco;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import vn.torsarex.marco.helper.BitmapTransform;
import vn.torsarex.marco.helper.TypefaceUtil;
import vn.torsarex.marco.model.User;

public class ProfileFragment extends BaseFragment {
    User user;

    private ImageView mMyProfileImageView;
    TextView textViewNickname;
    TextView textViewAge;
    TextView textViewSttMsg;

    ImageButton btnHome;
    Button btnCopy;

    /**
     * Create the fragment through this method, because onCreateView reads fields of the user it
     * stores in the arguments.
     */
    public static ProfileFragment getInstance(User user) {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(User.class.getSimpleName(),user);
        profileFragment.setArguments(bundle);
        return profileFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        TypefaceUtil.overrideFonts(view);
        if (getArguments()!=null) {
            user = (User) getArguments().getSerializable(User.class.getSimpleName());
        }
        //Set the profile image
        mMyProfileImageView = view.findViewById(R.id.img_profile);
        // The image side is the screen width less 30dp: on a 1080px screen at density 3 that is
        // 1080 - 90 = 990px, used as the view height and the Picasso target size.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        width = width - px;
        mMyProfileImageView.getLayoutParams().height = width;
        Picasso.with(getActivity()).load(user.getImage()).transform(new BitmapTransform(width, width)).resize(width, width).centerInside().into(mMyProfileImageView);

        textViewNickname = view.findViewById(R.id.textViewNickname);
        textViewNickname.setText(user.getNickname());
        textViewAge = view.findViewById(R.id.txt_age);
        StringBuilder stringBuilder = new StringBuilder(user.getAge());
        // The comma goes between the first part and nationality only when the builder already
        // holds text and nationality is non-empty, so the line never starts with a separator or
        // doubles one there.
        if (stringBuilder.length()>0 && !user.getNationality().isEmpty()) {
            stringBuilder.append(", ");
        }
        stringBuilder.append(user.getNationality());
        stringBuilder.append(", ");
        // Any gender other than "M", including null, shows as Female.
        stringBuilder.append("M".equals(user.getGender())?"Male":"Female");
        textViewAge.setText(stringBuilder);
        textViewSttMsg = view.findViewById(R.id.txt_message);
        textViewSttMsg.setText(user.getMessage());


        btnCopy = view.findViewById(R.id.btn_copy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labelled "Nickname", and the toast shows the copied text.
                ClipData clipData = ClipData.newPlainText("Nickname",user.getNickname());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getActivity(),"Copied "+user.getNickname(),Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
