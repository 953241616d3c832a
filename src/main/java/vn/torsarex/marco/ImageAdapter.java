/*
 * Lays out users in rows of three square images for a ListView. Each list position is one row, so
 * getCount is the user count divided by three, rounded up. getView maps row p to users 3p, 3p+1
 * and 3p+2 and hides the slots past the end of the list. Images load through Picasso at the side
 * length given to the constructor, and each visible image carries the shared click listener with
 * its User as the view tag.
 */
package vn.torsarex.marco;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vn.torsarex.marco.helper.BitmapTransform;
import vn.torsarex.marco.helper.TypefaceUtil;
import vn.torsarex.marco.model.User;

public class ImageAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the owner makes show up after notifyDataSetChanged.
     */
    ArrayList<User> users;
    LayoutInflater mLayoutInflater;
    Context mContext;
    private View.OnClickListener onClickListener;

    /**
     * Rows bound before this is set keep the earlier listener until they are bound again.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Side length in pixels of each square cell, used for the view height and for the Picasso
     * resize.
     */
    int size = 0;

    public ImageAdapter(Context context, ArrayList<User> users, int size) {
        this.users = users;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.size = size;
    }


    @Override
    public int getCount() {
        // Rounds up so a partial last row counts: 7 users give 7/3 = 2 full rows plus 1 for the
        // remainder, 3 in all, and 0 users give 0 rows.
        int row = users.size()/3;
        if (users.size()%3!=0) {
            row = row + 1;
        }
        return row;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item, null);
            viewHolder = new ViewHolder();
            //init view holder
            viewHolder.img0 = convertView.findViewById(R.id.img_0);
            viewHolder.img1 = convertView.findViewById(R.id.img_1);
            viewHolder.img2 = convertView.findViewById(R.id.img_2);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Heights are set on every bind, not only on inflation, so recycled rows also get the
        // current size.
        viewHolder.img0.getLayoutParams().height = size;
        viewHolder.img1.getLayoutParams().height = size;
        viewHolder.img2.getLayoutParams().height = size;

        // Each slot sets its visibility both ways because a recycled row may have had that slot
        // hidden. With 7 users, row 2 shows user 6 in the first slot and hides the other two,
        // since 7 is not greater than 7 or 8.
        if (users.size() > position*3) {
            viewHolder.img0.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(users.get(position*3).getImage()).transform(new BitmapTransform(size,size)).resize(size, size).centerInside().into(viewHolder.img0);
            viewHolder.img0.setOnClickListener(onClickListener);
            viewHolder.img0.setTag(users.get(position*3));
        }
        else {
            viewHolder.img0.setVisibility(View.GONE);
        }

        if (users.size() > position*3 + 1) {
            viewHolder.img1.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(users.get(position*3 + 1).getImage()).transform(new BitmapTransform(size,size)).resize(size, size).centerInside().into(viewHolder.img1);
            viewHolder.img1.setOnClickListener(onClickListener);
            viewHolder.img1.setTag(users.get(position*3 + 1));
        }
        else {
            viewHolder.img1.setVisibility(View.GONE);
        }

        if (users.size() > position*3 + 2) {
            viewHolder.img2.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(users.get(position*3+2).getImage()).transform(new BitmapTransform(size,size)).resize(size, size).centerInside().into(viewHolder.img2);
            viewHolder.img2.setOnClickListener(onClickListener);
            viewHolder.img2.setTag(users.get(position*3+2));
        }
        else {
            viewHolder.img2.setVisibility(View.GONE);
        }

        TypefaceUtil.overrideFonts(convertView);
        return convertView;
    }

    static class ViewHolder {
        ImageView img0;
        ImageView img1;
        ImageView img2;
    }
}
