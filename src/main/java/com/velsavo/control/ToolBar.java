/*
 * A grid-based toolbar that reads its column count, item background, text size, text color and
 * padding from XML attributes. It renders each entry as a cell with an icon and a label. Callers
 * pass parallel name and image-resource arrays to setTollBarAdapter, which wraps them in an inner
 * adapter. setAdapter applies the column count and selector at that moment, so setButtonNum and
 * setItemBackground change the columns and selector only when an adapter is next set. The adapter
 * reads the outer fields directly, so buttonNum also caps how many cells appear.
 */
package com.velsavo.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velsavo.main.R;

public class ToolBar extends GridView {

    private int buttonNum;

    private int itemBg;

    private int textSize;

    private int textColor;

    private int itemPadding;

    private LayoutInflater inflater;

    public ToolBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflater = LayoutInflater.from(context);

        // Defaults when an attribute is absent are 5 buttons, 12 px text, white text and 3 px
        // padding. The background defaults to -1, which means none.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToolBar);
        buttonNum = a.getInt(R.styleable.ToolBar_buttonNum, 5);
        itemBg = a.getResourceId(R.styleable.ToolBar_itemBackground, -1);
        textSize = a.getDimensionPixelSize(R.styleable.ToolBar_textSize, 12);
        textColor = a.getColor(R.styleable.ToolBar_textColor, Color.WHITE);
        itemPadding = a.getDimensionPixelSize(R.styleable.ToolBar_itemPadding, 3);
        // The styled-attribute array is returned to the system once all values have been copied
        // into fields.
        a.recycle();
    }

    /**
     * @param buttonNum the buttonNum to set
     */
    public void setButtonNum(int buttonNum)
    {
        this.buttonNum = buttonNum;
    }

    /**
     * @param itemBg the itemBg to set
     */
    public void setItemBackground(int itemBg)
    {
        this.itemBg = itemBg;
    }

    public void setTollBarAdapter(String[] _menuNames, int[] _menuImages)
    {
        MenuItemAdapter menuItemAdapter = new MenuItemAdapter(_menuNames, _menuImages);
        setAdapter(menuItemAdapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        setNumColumns(buttonNum);
        // -1 is the no-background sentinel, so the grid's default selector is kept in that case.
        if (itemBg != -1)
            setSelector(itemBg);

        super.setAdapter(adapter);
    }

    private class ViewHolder
    {
        private LinearLayout layout;

        private ImageView imageviewIcon;

        private TextView textviewName;
    }

    private class MenuItemAdapter extends BaseAdapter {

        private String[] menuNameArray;

        private int[] imageResourceArray;

        public MenuItemAdapter(String[] _menuNames, int[] _menuImages)
        {
            menuNameArray = _menuNames;
            imageResourceArray = _menuImages;
        }

        @Override
        public int getCount()
        {
            // The number of cells is the shorter array length, capped by buttonNum. For example, 6
            // names, 4 images and buttonNum 5 give min(6,4)=4, then min(5,4)=4. If either array is
            // null, no cells are shown.
            int count = 0;
            if (menuNameArray != null && imageResourceArray != null)
            {
                int length1 = menuNameArray.length;
                int length2 = imageResourceArray.length;
                count = length1 > length2 ? length2 : length1;
                count = buttonNum > count ? count : buttonNum;
            }
            return count;
        }

        @Override
        public String getItem(int position)
        {
            String item = null;
            // Positions at or past the end of the name array return null instead of throwing.
            if (menuNameArray.length > position)
                item = menuNameArray[position];
            return item;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // A recycled view already carries its ViewHolder as a tag, so the child lookups run
            // once per inflated cell.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_toolbar, null);
                viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.linear_layout_toolbar);
                viewHolder.imageviewIcon = (ImageView) convertView.findViewById(R.id.image_toolbar_icon);
                viewHolder.textviewName = (TextView) convertView.findViewById(R.id.textview_toolbar_name);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // An entry with image id 0 and an empty name is a placeholder: INVISIBLE keeps its
            // grid slot but draws nothing. A null name does not match this test, so that cell
            // stays visible with both of its children gone.
            if (imageResourceArray[position] == 0 && menuNameArray[position] != null
                    && menuNameArray[position].length() == 0)
            {
                viewHolder.layout.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.layout.setVisibility(View.VISIBLE);
                viewHolder.layout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

                // Image id 0 means no icon. GONE removes the icon so the label takes its space.
                if (imageResourceArray[position] != 0) {
                    viewHolder.imageviewIcon.setVisibility(View.VISIBLE);
                    viewHolder.imageviewIcon.setImageResource(imageResourceArray[position]);
                } else
                    viewHolder.imageviewIcon.setVisibility(View.GONE);
                if (menuNameArray[position] != null && menuNameArray[position].length() > 0)
                {
                    viewHolder.textviewName.setVisibility(View.VISIBLE);
                    viewHolder.textviewName.setText(menuNameArray[position]);
                    viewHolder.textviewName.setTextColor(textColor);
                    // textSize was read as a pixel dimension.
                    viewHolder.textviewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }else{
                    viewHolder.textviewName.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }
}
