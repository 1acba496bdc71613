/*
 * Fills a spinner or list with rows of one of two kinds, chosen by which constructor runs:
 * JSONObject network entries drawn with the network_item layout, or String[] server rows drawn
 * with server_item. The final mode field is set once at construction and steers every overridden
 * accessor as well as createView. data keeps the same list that was handed to ArrayAdapter, so
 * both paths count and index the same elements. getView and getDropDownView both go to createView,
 * which inflates a new row, reads the item at the position, and picks an icon and labels by
 * testing the item's text against an ordered chain of substring checks where the first match wins.
 */
package app.servers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bdmaster.vpn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import util.Strings;

public class ServerListAdapter extends ArrayAdapter {

    /**
     * Holds the same context that is passed to super; the network branch of createView reads this
     * field while the server branch calls getContext(), and both resolve to the same object.
     */
    public Context context;
    /**
     * Refers to the same list instance given to ArrayAdapter, so a change made through either
     * reference is seen by the other.
     */
    public Object data;
    // 0: network list of JSONObject items, otherwise: server list of String[] rows
    public final int mode;

    /**
     * Overload resolution picks this constructor whenever the argument's static type is ArrayList,
     * even though an ArrayList is also a List; the same list held in a variable typed List would
     * select network mode instead.
     */
    public ServerListAdapter(Context context, ArrayList list) {
        super(context, R.layout.server_item, list);
        mode = 1;
        this.data = list;
        this.context = context;
    }

    /**
     * Reached only when the argument's static type is List, or another type that is not ArrayList,
     * which gives mode 0 and the network_item layout.
     */
    public ServerListAdapter(Context context, List list) {
        super(context, R.layout.network_item, list);
        mode = 0;
        this.data = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Both branches count the same list, since data is the list that was passed to super; mode
        // 0 only reads it directly.
        switch (mode) {
            case 0:
                return ((List) data).size();
            default:
                return super.getCount();
        }
    }

    @Override
    public Object getItem(int position) {
        // The casts make an element of the wrong type fail here with ClassCastException, so
        // callers never receive an item of the other mode's type.
        switch (mode) {
            case 0:
                return (JSONObject) ((List) data).get(position);
            default:
                return (String[]) super.getItem(position);
        }
    }

    @Override
    public int getPosition(Object item) {
        // In mode 0 the argument is cast before delegating, so passing anything other than a
        // JSONObject throws ClassCastException instead of returning -1; in other modes any object
        // is looked up by equals, and one that is absent yields -1.
        switch (mode) {
            case 0:
                return super.getPosition((JSONObject) item);
            default:
                return super.getPosition(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not passed on, so each call inflates a fresh row rather than rebinding a
        // recycled one; both branches are the same call because createView does its own switch on
        // mode.
        switch (mode) {
            case 0:
                return createView(position, parent);
            default:
                return createView(position, parent);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // Drop-down rows are built by the same createView call as the closed view, so both look
        // identical.
        switch (mode) {
            case 0:
                return createView(position, parent);
            default:
                return createView(position, parent);
        }
    }

    /**
     * Builds a complete row for the item at position: in mode 0 it reads a JSONObject and sets the
     * network name, its type and an icon; otherwise it reads a String[] row and sets a flag, a
     * country label, the raw server text and a colored type label.
     */
    public View createView(int position, ViewGroup parent) {
        switch (mode) {
            case 0:
                LayoutInflater mInflater = LayoutInflater.from(context);

                // attachToRoot is false, so parent only supplies layout parameters and the adapter
                // view attaches the returned row itself.
                final View mView = mInflater.inflate(R.layout.network_item, parent, false);

                TextView networkName = mView.findViewById(R.id.network_textview);
                TextView type = mView.findViewById(R.id.networks);
                ImageView user_icon = mView.findViewById(R.id.network_icon);

                // Every JSON read sits inside this try, so a missing key (JSONException), a wrong
                // element type or an out-of-range index stops filling partway through, and the
                // partly filled row is still returned.
                try {
                    JSONObject json_data = (JSONObject) ((List) data).get(position);
                    // When the name field contains the separator, only the text before its first
                    // occurrence is shown; String.split reads the separator as a regular
                    // expression, and a field made only of separators yields an empty array, so
                    // index 0 throws and leaves the label unset.
                    networkName.setText(json_data.getString(Strings.decode("", "")).contains(Strings.decode("", "")) ? json_data.getString(Strings.decode("", "")).split(Strings.decode("", ""))[0] : json_data.getString(Strings.decode("", "")));
                    type.setText(json_data.getString(Strings.decode("", "")));
                    // Lowercased once so every test below compares the same text; the tests run
                    // top to bottom and the first hit sets the icon, so a name containing several
                    // keys gets the icon of the earliest one.
                    String name = json_data.getString(Strings.decode("", "")).toLowerCase();
                    // This branch and the one at the vivobee icon each accept either of two keys.
                    if (name.contains(Strings.decode("", "")) || name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_data);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_etisalat);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_du);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.zain_free);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.jawwy_ksa);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.stc_free);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.mobily_free);
                    } else if (name.contains(Strings.decode("", "")) || name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_vivobee);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_vodafone);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_ooredoo);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_dhiraagu);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_lebera);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_jio);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_airtel);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_digi);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_starhub);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_imagin);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_whatsapp);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_facebook);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_twitter);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_youtube);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_wechat);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_netflix);
                    } else if (name.contains(Strings.decode("", ""))) {
                        user_icon.setImageResource(R.drawable.ic_tiktok);
                    } else {
                        // Used when no key matches, so every row that parses without error ends up
                        // with some icon.
                        user_icon.setImageResource(R.drawable.ic_launcher);
                    }
                } catch (Exception ignored) {

                }
                // Returned whether or not the try block finished, which is why a failed read still
                // gives a visible row.
                return mView;
            default:
                // getContext() returns the context given to super, the same one stored in the
                // context field.
                LayoutInflater inflater = LayoutInflater.from(getContext());
                final View view = inflater.inflate(R.layout.server_item, parent, false);

                TextView serverType = view.findViewById(R.id.type);
                TextView servers = view.findViewById(R.id.servers);
                TextView server = view.findViewById(R.id.server_textview);
                ImageView user_icon2 = view.findViewById(R.id.server_icon);
                // Only element 0 of the row is read; an empty array throws
                // ArrayIndexOutOfBoundsException, and this branch has no catch, so the exception
                // reaches the caller.
                String country = ((String[]) super.getItem(position))[0];
                // The uppercased copy is used only for matching; server_textview later shows the
                // unchanged element 0.
                country = country.toUpperCase();
                String countryName;

                // Each branch sets both the flag and countryName, and the first matching branch
                // wins, so earlier keys take precedence when the text contains more than one of
                // them.
                if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_ad);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_ae);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_af);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_ar);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_bd);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_bh);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_br);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_ph);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_in);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_fr);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_kw);
                    countryName = Strings.decode("", "");
                } else if (!country.contains(Strings.decode("", ""))
                        && country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_mv);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_pk);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_qa);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_sa);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    // flag_us is also set by a later branch, so two different keys lead to the
                    // same flag.
                    user_icon2.setImageResource(R.drawable.flag_us);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_de);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_hk);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_tw);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_il);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_ke);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_tj);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_ca);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_lv);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_au);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_la);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_cz);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_ro);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", "")) || country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_gb);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_bg);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", "")) || country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_sg);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_ne);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_us);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_jp);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_om);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_jm);
                    countryName = Strings.decode("", "");
                } else if (country.contains(Strings.decode("", ""))) {
                    user_icon2.setImageResource(R.drawable.flag_za);
                    countryName = Strings.decode("", "");
                } else {
                    // When no key matches, the launcher icon and the app name from resources are
                    // shown instead, so countryName is assigned on every path before use.
                    user_icon2.setImageResource(R.drawable.ic_launcher);
                    countryName = getContext().getString(R.string.app_name);
                }
                // The servers label shows the derived country name, while server_textview shows
                // the raw, un-uppercased element 0.
                servers.setText(countryName);
                server.setText(((String[]) super.getItem(position))[0]);

                String typeText;
                // The type label comes from a separate key test on the same uppercased text,
                // independent of which flag branch matched above.
                if (country.contains(Strings.decode("", ""))) {
                    // Color.parseColor throws IllegalArgumentException on text it cannot parse,
                    // and with no catch in this branch the exception would leave createView.
                    serverType.setTextColor(Color.parseColor(Strings.decode("", "")));
                    typeText = Strings.decode("", "");
                } else {
                    // Resources.getColor(int) resolves the color resource without applying a
                    // theme.
                    serverType.setTextColor(getContext().getResources().getColor(R.color.green));
                    typeText = Strings.decode("", "");
                }
                // typeText is assigned in both branches above, so the label is always set before
                // the row is returned.
                serverType.setText(typeText);
                return view;
        }
    }

}
