package de.selnora.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.listener.DropListener;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for waypoints
 * 
 * 
 */
public final class DragListAdapter extends BaseAdapter implements DropListener, View.OnTouchListener {

    private LayoutInflater mInflater;
    private ArrayList<IWayPoint> mContent;
    /**
     * Letter labels for the rows. They move together with mContent while dragging and are rebuilt
     * in A-to-Z order after a drop.
     */
    private List<Character> alphabet;
    private boolean isDroped = false;

    public DragListAdapter(Context context, ArrayList<IWayPoint> wayPoints) {
        mInflater = LayoutInflater.from(context);
        // The caller's list is held without copying until updatePoints. Removals in onTouch and
        // moves in onMove change the caller's list as well.
        mContent = wayPoints;
        alphabet = new ArrayList<Character>();
        generateAlphabet();
    }

    /**
     * Generates an Alphabet with which we number our waypoints
     */
    private void generateAlphabet() {
        // Builds 27 entries from character code 65 through 91, that is 'A' to 'Z' plus '[', or one
        // per waypoint if there are more, as the map marks the waypoints. getView looks labels up
        // by position.
        for (int i = 0; i < Math.max(27, getCount()); i++) {
            alphabet.add((char) (i + 65));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mContent != null ? mContent.size() : 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return mContent != null ? mContent.get(position) : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the current waypoints
     * 
     * @return
     */
    public ArrayList<IWayPoint> getWayPoints() {
        return mContent;
    }

    /**
     * -Updates the waypoints
     * -Updates the view/data
     * 
     * @param wayPoints {@link ArrayList} of updated waypoints
     */
    public void updatePoints(ArrayList<IWayPoint> wayPoints) {
        if (wayPoints != null) {
            // A null argument keeps the current content but still refreshes the view. A non-null
            // one is copied, so later changes stay inside the adapter.
            mContent = new ArrayList<IWayPoint>(wayPoints);
        }
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dragitem, null);
            holder = new ViewHolder();

            holder.Title = Utils.findAndCastView(convertView, TextView.class, R.id.txt_waypointItem);
            holder.SubTitle = Utils.findAndCastView(convertView, TextView.class, R.id.txtSubwaypointItem);
            holder.Position = Utils.findAndCastView(convertView, TextView.class, R.id.txtWayPointPosition);
            holder.framePrg = convertView.findViewById(R.id.frameProgress);
            holder.deleteBtn = convertView.findViewById(R.id.delete_button);
            holder.deleteBtn.setOnTouchListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IWayPoint wayPoint = mContent.get(position);
        holder.Title.setText(wayPoint.getTitle());
        holder.SubTitle.setText(wayPoint.getCategory());
        holder.framePrg.setVisibility(wayPoint.isGeoCoded() ? View.GONE : View.VISIBLE);
        // The position stored in the tag tells onTouch which row's delete button was pressed.
        holder.deleteBtn.setTag(position);
        // After a drop the letters return to alphabetical order, so labels follow row positions
        // rather than the moved items. They are also rebuilt when waypoints were added past them.
        if (isDroped || position >= alphabet.size()) {
            alphabet.clear();
            generateAlphabet();
            isDroped = false;
        }
        holder.Position.setText(String.valueOf(alphabet.get(position)));
        return convertView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The size check ignores a tag that no longer points inside the list.
            if (mContent.size() > (Integer) v.getTag()) {
                int position = (Integer) v.getTag();
                // position is an int, so remove(int) deletes by index rather than by object.
                mContent.remove(position);
                notifyDataSetChanged();
            }

        }
        // Returning false leaves the touch to other handlers.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.selnora.android.listener.DropListener#onDrop(int, int)
     */
    @Override
    public void onDrop(int start, int end) {
        isDroped = true;
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.selnora.android.listener.DropListener#onMove(int, int)
     */
    @Override
    public int onMove(int fromPosition, int toPosition) {
        // The waypoint and its letter move together, so a dragged row keeps its label until onDrop
        // resets the letters.
        if (mContent.size() > fromPosition) {
            IWayPoint movedPoint = mContent.get(fromPosition);
            Character movedLetter = alphabet.get(fromPosition);
            // Removing first shifts later items down, so toPosition indexes the shortened list.
            mContent.remove(fromPosition);
            mContent.add(toPosition, movedPoint);
            alphabet.remove(fromPosition);
            alphabet.add(toPosition, movedLetter);
        }
        notifyDataSetChanged();
        return toPosition;
    }

    /**
     * ViewHolder class to cache views
     * 
     */
    static class ViewHolder {
        TextView Title;
        TextView SubTitle;
        TextView Position;
        View deleteBtn;
        View framePrg;

    }

}
