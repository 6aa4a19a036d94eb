/*
 * Lets the user set the wheel length, which is stored in RemoteSharedPrefs under
 * "key_wheel_length" as an integer divided by 1000. With the intent flag "auto", it loads tire
 * specs from the tire.xml asset into a selectable list and preselects the stored value. Otherwise
 * it hides the list and takes a typed number. Both paths update wheelLength, and onNextClick
 * returns it to the caller as "wheelDiameterLength" with RESULT_OK.
 */
package im.xingzhe.activity.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.ui.KeyboardUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class WheelLengthSetting extends BaseActivity {
    @InjectView(R.id.nextBtn)
    TextView nextBtn;
    @InjectView(R.id.titleView)
    TextView titleView;

    @InjectView(R.id.topView)
    RelativeLayout topView;

    @InjectView(R.id.inputView)
    EditText inputView;

    @InjectView(R.id.searchView)
    LinearLayout searchView;

    @InjectView(R.id.listView)
    ListView listView;



    /**
     * The last chosen length in the stored unit. It is set by a list selection or a parsed entry,
     * and stays 0 until either happens.
     */
    private float wheelLength;
    private List<TireSpec> displayItems = new ArrayList<>();
    private List<TireSpec> tireItems = new ArrayList<>();
    private WheelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_length_setting);
        ButterKnife.inject(this);
        titleView.setText(R.string.mine_device_setting_subtitle_wheel);
        nextBtn.setText(R.string.ok);
        boolean auto = getIntent().getBooleanExtra("auto", false);
        // Auto mode shows the tire list and hides the search input. Manual mode hides the list and
        // opens the keyboard on the input field 200 ms after creation.
        if(auto) {
            loadTireList();
            searchView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(inputView);
                }
            },200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @OnClick(R.id.nextBtn)
    void onNextClick() {
        // Typed text takes precedence over a list selection: an entry such as 2100 is saved as
        // 2.1f and returned.
        String text = inputView.getText().toString();
        KeyboardUtils.hideKeyboard(inputView);
        // Empty text skips saving, and the result carries whatever wheelLength already holds.
        if (!TextUtils.isEmpty(text)) {
            try {
                int length = Integer.parseInt(text);
                wheelLength = length / 1000f;
                RemoteSharedPrefs.getInstance().putValue("key_wheel_length", wheelLength);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent data = new Intent();
        data.putExtra("wheelDiameterLength", wheelLength);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadTireList() {
        // The adapter is attached before parsing and shares displayItems, so a parse failure
        // leaves an empty list rather than no adapter.
        adapter = new WheelAdapter(displayItems);
        listView.setAdapter(adapter);
        InputStream stream = null;
        try {
            stream = getAssets().open("tire.xml");
            SAXReader reader = new SAXReader();
            Document document = reader.read(stream);
            Element rootElement = document.getRootElement();
            // Each dict element needs len and des children. A missing child or a non-integer len
            // throws and aborts the rest of the parse. The earlier rows stay in tireItems, but
            // none reach displayItems.
            List<Element> elements = rootElement.elements("dict");
            for (Element element : elements) {
                Element len = element.element("len");
                Element des = element.element("des");
                int length = Integer.parseInt(len.getText());
                String description = des.getText();
                tireItems.add(new TireSpec(length, description));
            }
            displayItems.addAll(tireItems);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The stored float, 2.133f when unset, is scaled by 1000 and truncated so it can be
        // compared with the integer lengths from the file.
        float length = ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getFloat("key_wheel_length", 2.133f);
        int checkLength = (int) (length * 1000);
        for (int index = 0; index < displayItems.size(); index++) {
            TireSpec tire = displayItems.get(index);
            // Every matching row is selected in turn, so the last duplicate wins, and selectItem
            // also writes the value back to preferences. With no match, row 0 keeps the highlight
            // from the default selectedIndex, but nothing is saved.
            if (tire.getLength() == checkLength) {
                adapter.selectItem(index);
            }
        }
    }

    /**
     * One tire entry: an integer length from the asset file and its description text. equals
     * compares lengths only and ignores the description.
     */
    class TireSpec {
        private int length;
        private String description;

        TireSpec(int length, String description) {
            this.length = length;
            this.description = description;
        }

        public int getLength() {
            return length;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null)
                return false;
            return (o instanceof TireSpec) && ((TireSpec) o).length == this.length;
        }
    }

    class WheelAdapter extends BaseAdapter {
        private List<TireSpec> items;
        /**
         * Defaults to 0, so the first row is highlighted until selectItem runs.
         */
        private int selectedIndex;

        WheelAdapter(List<TireSpec> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and stores its holder in its tag, and a
            // reused row fetches that holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wheel_len_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TireSpec spec = items.get(position);
            holder.lengthView.setText("" + spec.getLength());
            holder.descriptionView.setText(spec.getDescription());
            // The selected row gets a blue background and white text. Every other row is reset to
            // white with black text, because a recycled row may still carry the old highlight.
            if (position == selectedIndex) {
                holder.containerView.setBackgroundResource(R.color.global_blue_color);
                holder.descriptionView.setTextColor(0xFFFFFFFF);
                holder.lengthView.setTextColor(0xFFFFFFFF);
            } else {
                holder.containerView.setBackgroundResource(R.color.white);
                holder.descriptionView.setTextColor(0xFF000000);
                holder.lengthView.setTextColor(0xFF000000);
            }
            holder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
            return convertView;
        }

        /**
         * Moves the highlight and redraws the list. It then saves the row's length divided by 1000
         * (2096 becomes 2.096f) to both wheelLength and the preference.
         */
        public void selectItem(int position) {
            this.selectedIndex = position;
            notifyDataSetChanged();
            // 保存
            TireSpec spec = items.get(position);
            wheelLength = spec.getLength() / 1000f;
            RemoteSharedPrefs.getInstance().putValue("key_wheel_length", spec.getLength() / 1000f);
        }
    }

    class ViewHolder {
        @InjectView(R.id.lengthView)
        TextView lengthView;
        @InjectView(R.id.descriptionView)
        TextView descriptionView;

        @InjectView(R.id.containerView)
        LinearLayout containerView;

        public View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.inject(this, itemView);

        }
    }

}
