/*
 * Binds a list of Advertisment objects into RecyclerView rows inflated from a layout chosen by the
 * caller, and turns each row click into navigation or an action menu. Binding fills title, author,
 * price label, mark and urgent flags and, only for R.layout.ad, the location; the picture comes
 * either from a URI loaded through MediaStore or from a bitmap held by the ad. A click on one of
 * the current user's own ads that is not saved opens a menu to show, edit, promote, or activate or
 * deactivate it. These actions post to the server through AsyncHttpPost and mirror the result into
 * the local SQLite file. A click on a saved ad opens a menu to reopen it in the add screen or
 * delete its ListSync row.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.weldenia.app_1cuc.Activities.AdActivity;
import com.weldenia.app_1cuc.Activities.AddAdvertismentActivity;
import com.weldenia.app_1cuc.Activities.EditAdvertismentActivity;
import com.weldenia.app_1cuc.Activities.MainActivity;
import com.weldenia.app_1cuc.Activities.MyAdsActivity;
import com.weldenia.app_1cuc.Components.Advertisment;
import com.weldenia.app_1cuc.Components.Promotion;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Адаптер списка объявлений (Advertisment)
 */
public class AdListAdapter extends RecyclerView.Adapter<AdListAdapter.AdHolder> {


    /**
     * Host activity, used for resources, localized strings, starting activities and as the context
     * for dialogs, databases and HTTP requests.
     */
    Activity activity;
    /**
     * Backing list; the adapter keeps the caller's reference, so addItems also grows the caller's
     * list, and position i indexes it directly.
     */
    ArrayList<Advertisment> ads;
    /**
     * Layout resource inflated for every row; comparing it with R.layout.ad turns on the location
     * label and opening AdActivity on click.
     */
    int layout;

    /**
     * Stores all three arguments as given with no checks; a null list fails at the first
     * getItemCount.
     */
    public AdListAdapter(Activity activity,  ArrayList<Advertisment> ads, int layout) {
        this.activity = activity;
        this.ads = ads;
        this.layout = layout;
    }

    @Override
    public AdHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the configured layout without attaching it to the parent, since RecyclerView
        // attaches rows itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(this.layout, viewGroup, false);
        return new AdHolder(v);
    }


    /**
     * Appends items and announces only the new range: with 10 rows and 5 new ads, start is 10 and
     * rows 10 to 14 are reported as inserted. start must be read before addAll, or it would
     * already equal the new size.
     */
    public void addItems(ArrayList<Advertisment> ads) {
        int start = this.ads.size();
        this.ads.addAll(ads);
        notifyItemRangeInserted(start, ads.size());
    }

    /**
     * При отображении заносим в "ячейку" данные
     * @param viewHolder
     * @param i
     */
    @Override
    public void onBindViewHolder(final AdHolder viewHolder, final int i) {
        // Every field is set on each bind, fallbacks included, because holders are recycled and
        // would otherwise keep text or images from an earlier ad.
        viewHolder.quickText.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.quick));
        viewHolder.name.setText(ads.get(i).getTitle());

        // An empty author clears the text instead of leaving the recycled value.
        if (!ads.get(i).getAuthor().isEmpty()) {
            viewHolder.author.setText(ads.get(i).getAuthor());
        } else viewHolder.author.setText("");

        // Resets to the default logo first, so a recycled row never keeps another ad's picture
        // while the branches below decide.
        viewHolder.icon.setImageDrawable(activity.getDrawable(R.drawable.default_logo_min));
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if (!ads.get(i).getPreview().isEmpty()) {
            // With a picture, the location label on R.layout.ad gets a background color and white
            // text; the else branch restores a transparent background and black text for rows
            // without one.
            if (layout == R.layout.ad) {
                viewHolder.location.setBackgroundColor(Color.parseColor("#33000000"));
                viewHolder.location.setTextColor(Color.WHITE);
            }

            // Если фотографии полученны с SQLite, то обрабатываем как Bitmap
            if (!ads.get(i).getHashmap().isEmpty()) {
                // A non-empty hashmap means the preview string is parsed as a URI and loaded
                // through MediaStore; any exception, such as a missing file, falls back to the
                // default logo scaled to fit.
                try {
                    viewHolder.icon.setImageBitmap(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(ads.get(i).getPreview())));
                    viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch (Exception e) {
                    viewHolder.icon.setImageDrawable(activity.getDrawable(R.drawable.default_logo_min));
                    viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            } else {
                if (ads.get(i).getPreview().isEmpty()) {
                    viewHolder.icon.setImageDrawable(activity.getDrawable(R.drawable.default_logo_min));
                } else {
                    // Otherwise the bitmap already held by the Advertisment is shown and cropped
                    // to fill the view.
                    viewHolder.icon.setImageBitmap(ads.get(i).getBitmap());
                    viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        } else {
            if (layout == R.layout.ad) {
                viewHolder.location.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                viewHolder.location.setTextColor(Color.BLACK);
            }
            viewHolder.icon.setImageDrawable(activity.getDrawable(R.drawable.default_logo_min));
            viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }



        // Форматируем строку с ценой
        if (ads.get(i).getPriceType() == Advertisment.PRICE_TYPE_CUC)
            viewHolder.price.setText(ads.get(i).getPrice() + " CUC");
        // The four price checks are independent; a price type that matches none of them leaves the
        // text as it was.
        if (ads.get(i).getPriceType() == Advertisment.PRICE_TYPE_CUP)
            viewHolder.price.setText(ads.get(i).getPrice() + " CUP");
        if (ads.get(i).getPriceType() == Advertisment.PRICE_TYPE_FREE)
            viewHolder.price.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.free));
        if (ads.get(i).getPriceType() == Advertisment.PRICE_TYPE_EXCHANGE)
            viewHolder.price.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.exchange));
        // The mark icon and the urgent banner are shown only when their service constant is in
        // getSvcTypes, and are set to GONE otherwise so they take no space.
        if (ads.get(i).getSvcTypes().contains(Advertisment.SVC_TYPE_MARK))
            viewHolder.marked.setVisibility(View.VISIBLE);
        else
            viewHolder.marked.setVisibility(View.GONE);

        if (ads.get(i).getSvcTypes().contains(Advertisment.SVC_TYPE_URGENTLY))
            viewHolder.quick.setVisibility(View.VISIBLE);
        else
            viewHolder.quick.setVisibility(View.GONE);

        // Location is filled only in R.layout.ad; an empty location shows the fixed text Cuba.
        if (layout == R.layout.ad) {
            if (!ads.get(i).getLocation().isEmpty())
                viewHolder.location.setText(ads.get(i).getLocation());
            else
                viewHolder.location.setText("Cuba");
        }

        // Copied into final locals for the anonymous listeners, so a click acts on the ad bound
        // now, not on whatever position i refers to later.
        final String id = ads.get(i).getId();
        final String user_id = ads.get(i).getUserId();
        final int status = ads.get(i).getStatus();
        final String hashmap = ads.get(i).getHashmap();

        // Replaces the empty listener set in the AdHolder constructor.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Открываем объявление
                if (layout == R.layout.ad) {
                    // In R.layout.ad every click opens the ad, with the id sent under both extras;
                    // this does not stop the owner or saved menus below from also opening on the
                    // same click.
                    Intent newInt = new Intent(activity, AdActivity.class);
                    newInt.putExtra("id", id);
                    newInt.putExtra("name", id);
                    activity.startActivity(newInt);
                }

                // Если зашли в свое объявление
                if (user_id.equals(AppData.user_id) && status != Advertisment.STATUS_SAVED) {
                    // Меню действий со своим объявлением
                    MaterialSimpleListAdapter actions_adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                        // Menu indices follow the order in which items are added below: 0 show, 1
                        // edit, 2 promote, 3 activate or deactivate; reordering the add calls
                        // changes which branch runs.
                        @Override
                        public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                            // Если выбрали "Продвинуть"
                            if (index == 2) {
                                // Opens the database file on external storage read-write; this
                                // handle stays open for the promote dialog, which later reads the
                                // ad row and runs the server's SQL through it.
                                final SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString()+"/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                                // Loads the services of module bbs ordered by type and num; the
                                // columns are id, settings JSON, price and icon file name.
                                final Cursor c = db.rawQuery("SELECT id, settings, price, icon_b FROM Svc WHERE module = 'bbs' ORDER BY type, num", null);
                                c.moveToFirst();
                                final ArrayList<Promotion> promotions = new ArrayList<>();
                                // Runs once per row and adds nothing for zero rows; a row whose
                                // settings lack a title or description for AppData.lang throws and
                                // is skipped, but the cursor still advances. PromoteAdapter gets
                                // this same list, so a chosen index refers to promotions, not to
                                // cursor rows.
                                for (int i = 0; i <= c.getCount()-1; i++) {
                                    try {
                                        JSONObject settings = new JSONObject(c.getString(1));
                                        String title = settings.getJSONObject("title").getString(AppData.lang);
                                        float price = c.getFloat(2);
                                        String descr = settings.getJSONObject("description").getString(AppData.lang);

                                        // The icon path is AppData.IMAGES_PATH followed by the
                                        // stored file name.
                                        promotions.add(new Promotion().setId(c.getInt(0)).setTitle(title).setPrice(price).setDescr(descr).setIcon(AppData.IMAGES_PATH+c.getString(3)));
                                    } catch (Exception ex) {}
                                    c.moveToNext();
                                }
                                c.close();

                                final PromoteAdapter adapter = new PromoteAdapter(activity, promotions);
                                MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                                    .contentColor(Color.BLACK)
                                    .titleColor(activity.getResources().getColor(R.color.colorPrimaryDark))
                                    .title(AppData.getStringByLocale(activity, AppData.lang, R.string.promote_title))
                                    .negativeText(AppData.getStringByLocale(activity, AppData.lang, R.string.cancel))
                                    .positiveText(AppData.getStringByLocale(activity, AppData.lang, R.string.promote))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // getChoose gives the selected promotion index, or -1
                                            // when none was picked, in which case the dialog
                                            // closes and nothing is sent.
                                            int i = ((PromoteAdapter) dialog.getRecyclerView().getAdapter()).getChoose();
                                            if (i != -1) {
                                                final HashMap<String, String> map = new HashMap<>();
                                                final int promote_id = promotions.get(i).getId();
                                                // Reads the ad's title and description, which
                                                // requires the row to exist, since getString follows
                                                // moveToFirst directly; they are joined with a line
                                                // break, so title Bike and descr Red become Bike, a
                                                // line break, then Red.
                                                Cursor cursor = db.rawQuery("SELECT title, descr FROM Ads WHERE id=?", new String[]{id});
                                                cursor.moveToFirst();
                                                map.put("descr", cursor.getString(0) + "\n" + cursor.getString(1));
                                                map.put("svc_name", promotions.get(i).getTitle());
                                                cursor.close();
                                                // User id, passhash and app token from AppData go
                                                // with the ad id; svc carries the promotion id as
                                                // text, e.g. 7 becomes "7".
                                                map.put("id", AppData.user_id);
                                                map.put("passhash", AppData.passhash);
                                                map.put("ad_id", id);
                                                map.put("token_app", AppData.token_app);
                                                map.put("svc", promote_id+"");

                                                if (AppData.isNetworkConnected(activity)) {
                                                    // Online, the map is posted to HTTP_AD_PROMOTE and
                                                    // the reply is handled in onResult.
                                                    AsyncHttpPost request = new AsyncHttpPost(map, activity);
                                                    request.setListener(new AsyncHttpPost.Listener() {
                                                        @Override
                                                        public void onResult(String result) {
                                                            Log.d("RESULT","Map: "+map.toString()+"\nResult:"+result);
                                                            try {
                                                                // The reply must be JSON whose data object holds
                                                                // success; any parse or lookup failure shows the
                                                                // exception text in a toast.
                                                                JSONObject object = new JSONObject(result);
                                                                JSONObject data = object.getJSONObject("data");
                                                                boolean success = data.getBoolean("success");
                                                                if (success) {
                                                                    // On success the SQL statement sent back by the
                                                                    // server runs on the open database, then uBalance is
                                                                    // written to UserInfo row id 1 through a separate
                                                                    // DataBaseHelper connection, and MainActivity is
                                                                    // started.
                                                                    db.execSQL(data.getString("sql"));

                                                                    DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                                                                    SQLiteDatabase _db = dataBaseHelper.openDataBase();
                                                                    _db.execSQL("UPDATE UserInfo SET balance=? WHERE id='1'", new Object[]{data.getString("uBalance")});
                                                                    _db.close();
                                                                    dataBaseHelper.close();

                                                                    Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.promote_success), Toast.LENGTH_LONG).show();
                                                                    Intent newInt = new Intent(activity, MainActivity.class);
                                                                    activity.startActivity(newInt);
                                                                } else {
                                                                    // On failure only the first error string is shown,
                                                                    // or a plain Error when the array is empty.
                                                                    JSONArray errors = object.getJSONArray("errors");

                                                                    if (errors.length()!=0)
                                                                        Toast.makeText(activity.getApplicationContext(), ""+errors.getString(0), Toast.LENGTH_LONG).show();
                                                                    else
                                                                        Toast.makeText(activity.getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (Exception e) {
                                                                Toast.makeText(activity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                                    request.execute(AppData.HTTP_AD_PROMOTE);
                                                } else {
                                                    // Синхронизаруем без интернета
                                                    try {
                                                        // Offline, the promotion is stored instead of sent:
                                                        // after the toast, token_app is removed and the
                                                        // remaining map is saved as JSON in ListSync with
                                                        // type SYNC_AD_PROMOTE, the current time in
                                                        // milliseconds and synced 0. Any exception here is
                                                        // ignored.
                                                        Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();
                                                        map.remove("token_app");

                                                        JSONObject jsonObject = new JSONObject(map);
                                                        DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                                                        SQLiteDatabase _db = dataBaseHelper.openDataBase();
                                                        _db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')", new Object[]{jsonObject.toString(), "" + AppData.SYNC_AD_PROMOTE, "" + System.currentTimeMillis()});

                                                        Intent newInt = new Intent(activity, MainActivity.class);
                                                        activity.startActivity(newInt);
                                                    } catch (Exception ex) {}
                                                }
                                            }
                                        }
                                    })
                                    .adapter(adapter, null)
                                    .canceledOnTouchOutside(true)
                                    .cancelable(true)
                                    .autoDismiss(true)
                                    .build();
                                    // Shows the promotion dialog, then hides the action menu under
                                    // it.
                                    materialDialog.show();
                                dialog.hide();
                            }

                            // Показать
                            if (index == 0) {
                                // Same navigation as a row click in R.layout.ad.
                                Intent newInt = new Intent(activity, AdActivity.class);
                                newInt.putExtra("id", id);
                                newInt.putExtra("name", id);
                                activity.startActivity(newInt);
                            }

                            // Редактировать
                            if (index == 1) {
                                Intent newInt = new Intent(activity, EditAdvertismentActivity.class);
                                newInt.putExtra("type", "edit");
                                // The edit screen receives the id as an int, so it must be a
                                // decimal number; otherwise parseInt throws NumberFormatException
                                // out of this callback.
                                newInt.putExtra("id", Integer.parseInt(""+id));
                                dialog.hide();
                                activity.startActivity(newInt);
                            }

                            // Активировать/Деактивировать
                            if (index == 3) {
                                // Activation sends only the user credentials, token and ad id; the
                                // endpoint chosen below sets the direction.
                                final HashMap<String, String> map = new HashMap<>();
                                map.put("id", AppData.user_id);
                                map.put("ad_id", id);
                                map.put("passhash", AppData.passhash);
                                map.put("token_app", AppData.token_app);

                                if (AppData.isNetworkConnected(activity)) {
                                    AsyncHttpPost request = new AsyncHttpPost(map, activity);
                                    request.setListener(new AsyncHttpPost.Listener() {
                                        @Override
                                        public void onResult(String result) {
                                            try {
                                                Log.d("RESULT", result);
                                                JSONObject object = new JSONObject(result);
                                                JSONObject data = object.getJSONObject("data");
                                                boolean success = data.getBoolean("success");
                                                if (success) {
                                                    // After the server agrees, the local Ads row gets
                                                    // status 3 if it was STATUS_DEACTIVATED and status 4
                                                    // otherwise, and the activity is recreated so the
                                                    // list is rebuilt.
                                                    SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString()+"/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                                                    if (status == Advertisment.STATUS_DEACTIVATED) {
                                                        db.execSQL("UPDATE Ads SET status=3 WHERE id = ?", new Object[]{id});
                                                        Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.activated), Toast.LENGTH_LONG).show();
                                                    } else {
                                                        db.execSQL("UPDATE Ads SET status=4 WHERE id = ?", new Object[]{id});
                                                        Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.deactivated), Toast.LENGTH_LONG).show();
                                                    }
                                                    db.close();

                                                    activity.recreate();
                                                } else {
                                                    JSONArray errors = object.getJSONArray("errors");

                                                    if (errors.length()!=0)
                                                        Toast.makeText(activity.getApplicationContext(), ""+errors.getString(0), Toast.LENGTH_LONG).show();
                                                    else
                                                        Toast.makeText(activity.getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                                // Any parse failure in the reply shows only a
                                                // generic Error! toast.
                                                Toast.makeText(activity.getApplicationContext(), "Error!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                    // A STATUS_DEACTIVATED ad is posted to HTTP_AD_ACT, and an ad
                                    // with any other status to HTTP_AD_DEACT.
                                    if (status == Advertisment.STATUS_DEACTIVATED) {
                                        request.execute(AppData.HTTP_AD_ACT);
                                    } else {
                                        request.execute(AppData.HTTP_AD_DEACT);
                                    }
                                } else {
                                    // Unlike promotion, activation is not stored for later
                                    // offline; only a toast is shown.
                                    Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.only_internet), Toast.LENGTH_LONG).show();
                                }

                                // The menu is hidden whether or not a request was sent.
                                dialog.hide();
                            }
                        }
                    });
                    // Added in the index order handled in the callback above.
                    actions_adapter.add(new MaterialSimpleListItem.Builder(activity).content(AppData.getStringByLocale(activity, AppData.lang, R.string.show)).build());
                    actions_adapter.add(new MaterialSimpleListItem.Builder(activity).content(AppData.getStringByLocale(activity, AppData.lang, R.string.edit)).build());
                    actions_adapter.add(new MaterialSimpleListItem.Builder(activity).content(AppData.getStringByLocale(activity, AppData.lang, R.string.promote)).build());
                    // Only STATUS_ACTIVATED gets the deactivate label; every other status shows
                    // activate.
                    if (status == Advertisment.STATUS_ACTIVATED)
                        actions_adapter.add(new MaterialSimpleListItem.Builder(activity).content(AppData.getStringByLocale(activity, AppData.lang, R.string.deactivate)).build());
                    else
                        actions_adapter.add(new MaterialSimpleListItem.Builder(activity).content(AppData.getStringByLocale(activity, AppData.lang, R.string.activate)).build());

                    // The menu closes on an outside touch, on back, or after a choice.
                    MaterialDialog mDialog = new MaterialDialog.Builder(activity)
                            .adapter(actions_adapter, null)
                            .contentColor(Color.BLACK)
                            .canceledOnTouchOutside(true)
                            .cancelable(true)
                            .autoDismiss(true)
                            .build();
                    mDialog.show();
                } else if (status == Advertisment.STATUS_SAVED) { // Если зашли в сохраненное
                    MaterialSimpleListAdapter actions_adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                        @Override
                        public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                            // Closes the menu first, since both choices leave or rebuild the
                            // screen.
                            dialog.dismiss();

                            // Показать (Редактировать объявление)
                            if (index == 0) {
                                // Reopens the saved ad in the add screen with type add, its id as
                                // text and its stored hashmap string.
                                Intent newInt = new Intent(activity, AddAdvertismentActivity.class);
                                newInt.putExtra("type", "add");
                                newInt.putExtra("id", ""+id);
                                newInt.putExtra("hashmap", hashmap);
                                activity.startActivity(newInt);
                            }

                            // Удалить
                            if (index == 1) {
                                // For saved ads the id names a ListSync row, which is deleted; the
                                // host must be a MyAdsActivity or the cast throws
                                // ClassCastException, and recreate rebuilds the screen.
                                DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                                SQLiteDatabase db = dataBaseHelper.openDataBase();
                                db.execSQL("DELETE FROM ListSync WHERE id = ?", new Object[]{id});
                                db.close();
                                dataBaseHelper.close();

                                ((MyAdsActivity) activity).recreate();
                            }
                        }
                    });

                    // Saved ads offer two items: 0 show, 1 delete.
                    actions_adapter.add(new MaterialSimpleListItem.Builder(activity).content(AppData.getStringByLocale(activity, AppData.lang, R.string.show)).build());
                    actions_adapter.add(new MaterialSimpleListItem.Builder(activity).content(AppData.getStringByLocale(activity, AppData.lang, R.string.delete)).build());

                    MaterialDialog mDialog = new MaterialDialog.Builder(activity)
                            .adapter(actions_adapter, null)
                            .contentColor(Color.BLACK)
                            .canceledOnTouchOutside(true)
                            .cancelable(true)
                            .autoDismiss(true)
                            .build();
                    mDialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the backing list, including items appended through addItems.
        return ads.size();
    }

    /**
     * Looks up the row views once per inflated layout; the location label is used only under
     * R.layout.ad, so other layouts may lack it.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView icon;
        private TextView price;
        private ImageView marked;
        private TextView author;
        private TextView location;
        private LinearLayout quick;
        private TextView quickText;

        public AdHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.title);
            icon = (ImageView)itemView.findViewById(R.id.img);
            price = (TextView)itemView.findViewById(R.id.price);
            marked = (ImageView)itemView.findViewById(R.id.marked);
            author = (TextView)itemView.findViewById(R.id.author);
            location = (TextView)itemView.findViewById(R.id.location);
            // quick is the container shown for urgent ads, and quickText is its label, localized
            // on every bind.
            quick = (LinearLayout)itemView.findViewById(R.id.urgente_layout);
            quickText = (TextView)itemView.findViewById(R.id.urgente_text);

            // A no-op listener that onBindViewHolder always replaces.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
