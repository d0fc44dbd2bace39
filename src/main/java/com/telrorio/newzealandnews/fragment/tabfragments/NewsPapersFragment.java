/*
 * Builds a sectioned, vertically scrolling list of news outlets and opens the chosen outlet's site
 * inside WebViewActivity. Three parallel static arrays hold each outlet's logo drawable, address
 * and display name. loadSections cuts them by index into five named SectionNewsModel groups, and
 * setupRecyclerView hands that list to SectionNewsPapersAdapter. A tap reads the NewsPaperItem
 * held as the tapped view's tag and starts the web view with that item's URL and title.
 * onCreateView must find the RecyclerView and fill the sections before setupRecyclerView runs. The
 * fragment also replaces the options menu with its own entries.
 */
package com.telrorio.newzealandnews.fragment.tabfragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.activity.WebViewActivity;
import com.telrorio.newzealandnews.adapter.SectionNewsPapersAdapter;
import com.telrorio.newzealandnews.model.NewsPaperItem;
import com.telrorio.newzealandnews.model.SectionNewsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no saved instance state of its own; the section list is rebuilt from the static arrays
 * each time the view is created, so the content is fixed by the arrays alone.
 */
public class NewsPapersFragment extends Fragment {

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Filled by loadSections and then given to the adapter. It starts as an empty list rather than
     * null, so the clear() at the start of loadSections is safe on the very first call.
     */
    private List<SectionNewsModel> sections = new ArrayList<SectionNewsModel>();

    /**
     * Null until onCreateView assigns it; setupRecyclerView dereferences it and so must only run
     * after that lookup.
     */
    RecyclerView recyclerView;

    /**
     * Replaced with a fresh adapter every time the view is created, so it always wraps the current
     * section list.
     */
    private SectionNewsPapersAdapter adapter;

    /**
     * Holds the most recently tapped item and is overwritten on every tap; it stays null until the
     * first tap and is read only by the click handler.
     */
    NewsPaperItem selectedItem = null;

    /**
     * Index i here pairs with urls[i] and paperNames[i], and all three arrays hold 65 entries. The
     * blank-line groups match the ranges loadSections copies: 0–21 General, 22–30 Internet, 31–37
     * Broadcast, 38–54 Regional and 55–64 Magazines. Inserting or removing an entry in one array
     * alone shifts every later pairing.
     */
    private static final int[] drawableIds = {
            R.drawable.g_thenewzealandherald,
            R.drawable.g_thedominionpost,
            R.drawable.g_thepress,
            R.drawable.g_waikatotimes,

            R.drawable.g_otagodailytimes,
            R.drawable.g_thesouthlandtimes,
            R.drawable.g_hawkesbay_today,
            R.drawable.g_taranakidaily_news,
            R.drawable.g_bayofplenty_times,
            R.drawable.g_manawatu_standard,
            R.drawable.g_thenelsonmail,
            R.drawable.g_thetimaru_herald,
            R.drawable.g_the_northern_advocate,
            R.drawable.g_wanganui_chronicle,
            R.drawable.g_the_daily_post,
            R.drawable.g_gisborne_herald,
            R.drawable.g_wairarapa_times_age,
            R.drawable.g_ashburton_guardian,
            R.drawable.g_greymouth_star,
            R.drawable.g_oamaru_mail,
            R.drawable.g_westport_news,
            R.drawable.g_the_marlborough_express,


            R.drawable.i_msn,
            R.drawable.i_new_zealand_news,
            R.drawable.i_newsroom,
            R.drawable.i_newswirelogo,
            R.drawable.i_nzedge,
            R.drawable.i_scoop,
            R.drawable.i_stuff,
            R.drawable.i_yahoo,
            R.drawable.i_nzbusiness,


            R.drawable.b_newstalkzb,
            R.drawable.b_radio_live,
            R.drawable.b_radionz,
            R.drawable.b_radio_sport,
            R.drawable.b_newshub,
            R.drawable.b_tvnz,
            R.drawable.b_new_zealand_newsuk,


            R.drawable.r_sunlive_logo,
            R.drawable.r_beacon,
            R.drawable.r_christchurchmail,
            R.drawable.r_christchurchstar,
            R.drawable.r_selwyntimes,
            R.drawable.r_wairoastar,
            R.drawable.r_nelson_weekly,
            R.drawable.r_thenorthland_age,
            R.drawable.r_dunedintv,
            R.drawable.r_theensign,
            R.drawable.r_newslink,
            R.drawable.r_theeye,
            R.drawable.r_southland_express,
            R.drawable.r_thetom,
            R.drawable.r_waimea_weekly,
            R.drawable.r_waikatotimes,
            R.drawable.r_wairarapa_times_age,

            R.drawable.m_remix_magazine,
            R.drawable.m_fq_logo,
            R.drawable.m_vivalogo,
            R.drawable.m_verve_logo,
            R.drawable.m_blackmagazine,
            R.drawable.m_bite_logo,
            R.drawable.m_xynz,
            R.drawable.m_dish_logo,
            R.drawable.m_nourish_logo,
            R.drawable.m_foodmag};


    /**
     * Parallel to drawableIds and paperNames by index. Each entry is passed unchanged as the "url"
     * extra when its item is tapped.
     */
    private static final String[] urls = {
            "http://www.nzherald.co.nz/",
            "http://www.stuff.co.nz/dominion-post/",
            "http://www.stuff.co.nz/the-press/",
            "http://www.stuff.co.nz/waikatotimes",

            "http://www.odt.co.nz/",
            "http://www.stuff.co.nz/southlandtimes/",
            "http://www.nzherald.co.nz/hawkes-bay-today/news/headlines.cfm?c_id=1503462",
            "http://www.stuff.co.nz/taranaki-daily-news",
            "http://www.bayofplentytimes.co.nz/",
            "http://www.stuff.co.nz/manawatu-standard/",
            "http://www.stuff.co.nz/nelson-mail",
            "http://www.stuff.co.nz/timaru-herald",
            "http://www.northernadvocate.co.nz/",
            "http://www.wanganuichronicle.co.nz/",
            "http://www.dailypost.co.nz/",
            "http://www.gisborneherald.co.nz/",
            "http://www.times-age.co.nz/",
            "http://www.guardianonline.co.nz//",
            "http://greystar.co.nz/",
            "http://www.oamarumail.co.nz/",
            "http://www.westportnews.co.nz/",
            "http://www.stuff.co.nz/marlborough-express/",

            "http://www.msn.com/en-nz/news",
            "http://www.newzealandnews.net/",
            "http://www.newsroom.co.nz/",
            "http://www.newswire.co.nz/",
            "http://www.nzedge.com/",
            "http://www.scoop.co.nz/",
            "http://www.stuff.co.nz/",
            "https://nz.news.yahoo.com/",
            "http://nzbusiness.co.nz/",

            "http://www.newstalkzb.co.nz/",
            "http://www.radiolive.co.nz/",
            "http://www.radionz.co.nz/",
            "http://www.radiosport.co.nz/",
            "http://www.3news.co.nz/",
            "http://tvnz.co.nz/",
            "http://www.nznewsuk.co.uk/",



            "http://www.sunlive.co.nz/",
            "http://www.whakatanebeacon.co.nz/",
            "http://christchurchmail.localnewspapers.co.nz/",
            "http://christchurchstar.localnewspapers.co.nz/",
            "http://selwyntimes.co.nz/",
            "http://www.wairoastar.co.nz/",
            "http://nelsonweekly.co.nz/",
            "http://northlandage.co.nz/",
            "http://www.dunedintv.co.nz/",
            "http://digital.theensign.co.nz/olive/ode/ens_daily/",
            "http://newslink.localnewspapers.co.nz/",
            "http://theeye.localnewspapers.co.nz/",
            "http://digital.southlandexpress.co.nz/olive/ode/sxp_daily/",
            "http://thetom.co.nz/",
            "http://www.waimeaweekly.co.nz/",
            "http://www.stuff.co.nz/waikato-times/",
            "http://times-age.co.nz/",

            "http://www.remixmagazine.com/",
            "http://www.fq.co.nz/",
            "http://www.viva.co.nz/fashion/",
            "http://vervemagazine.co.nz/",
            "http://www.blackmagazine.co.nz",
            "http://www.bite.co.nz/",
            "http://xynz.co.nz/",
            "http://www.dish.co.nz/",
            "http://nourishmagazine.co.nz/",
            "http://www.foodmag.co.nz/"};

    /**
     * Parallel to the other two arrays and used as each item's title. Some entries, such as index
     * 15, hold a tab followed by a place name, and that text goes into the title exactly as
     * written.
     */
    private static final String[] paperNames = {
            "The New Zealand Herald",
            "The Dominion Post",
            "The Press",
            "Waikato Times",
            "Otago Daily Times",
            "The Southland Times",
            "Hawke's Bay Today",
            "Taranaki Daily News",
            "Bay of Plenty Times",
            "Manawatu Standard",
            "The Nelson Mail",
            "The Timaru Herald",
            "The Northern Advocate",
            "Wanganui Chronicle",
            "The Daily Post",
            "Gisborne Herald\tGisborne",
            "Wairarapa Times-Age\tMasterton",
            "Ashburton Guardian\tAshburton",
            "Greymouth Star\tGreymouth",
            "Oamaru Mail\tOamaru",
            "The News",
            "The Marlborough Express",

            "MSN",
            "New Zealand News",
            "Newsroom",
            "Newswire",
            "NZ Edge",
            "Scoop",
            "Stuff",
            "Yahoo",
            "NZ Business",

            "Newstalk ZB",
            "Radio Live",
            "Radio New Zealand",
            "Radio Sport",
            "TV3 (NewsHub)",
            "TVNZ",
            "New Zealand News",


            "Weekend Sun",
            "Whakatane Beacon",
            "Christchurch Mail",
            "Star",
            "Selwyn Times",
            "Wairoa Star",
            "Nelson Weekly",
            "Northland  Age",
            "Dunedin Television",
            "Ensign",
            "Newslink",
            "Eye",
            "Southland Express",
            "Oakura Messenger",
            "Waimea Weekly",
            "Waikato Times",
            "Wairarapa Times Age",


            "Remix Magazine",
            "FQ Magazine",
            "Viva Magazine",
            "Verve Magazine",
            "Black Magazine",
            "Bite",
            "xynz Magazine",
            "Dish",
            "Nourish",
            "FoodMag"};


    /**
     * The click handler goes through this method, so the action taken on a tap can be changed here
     * without touching the adapter wiring.
     */
    private void openItem(NewsPaperItem item) {
        openWebView(item);
    }

    /**
     * Produces five SectionNewsModel entries in a fixed order. Each entry takes a contiguous index
     * range of the three arrays and wraps each index in one NewsPaperItem.
     */
    private void loadSections(){
        // onCreateView can run again for the same fragment instance, for example when it returns
        // from the back stack. Without this clear the five sections would be appended a second
        // time.
        sections.clear();

        // Each value from 1 to 5 matches exactly one case, so the list ends with General,
        // Internet, Broadcast, Regional and Magazines in that order. Changing the bound without
        // adding a case would only add a loop pass that matches no case.
        for(int i = 1; i<=5 ; i++){
            SectionNewsModel model = new SectionNewsModel();

            switch (i){
                case 1:

                    model.setSectionName("General");

                    ArrayList<NewsPaperItem> generalNewsItems = new ArrayList<>();
                    // Indices 0 through 21 give 22 items. Each call copies the logo, address and
                    // name found at the same index.
                    generalNewsItems.add(new NewsPaperItem(drawableIds[0],urls[0],paperNames[0]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[1],urls[1],paperNames[1]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[2],urls[2],paperNames[2]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[3],urls[3],paperNames[3]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[4],urls[4],paperNames[4]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[5],urls[5],paperNames[5]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[6],urls[6],paperNames[6]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[7],urls[7],paperNames[7]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[8],urls[8],paperNames[8]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[9],urls[9],paperNames[9]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[10],urls[10],paperNames[10]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[11],urls[11],paperNames[11]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[12],urls[12],paperNames[12]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[13],urls[13],paperNames[13]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[14],urls[14],paperNames[14]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[15],urls[15],paperNames[15]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[16],urls[16],paperNames[16]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[17],urls[17],paperNames[17]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[18],urls[18],paperNames[18]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[19],urls[19],paperNames[19]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[20],urls[20],paperNames[20]));
                    generalNewsItems.add(new NewsPaperItem(drawableIds[21],urls[21],paperNames[21]));

                    model.setNewsItems(generalNewsItems);

                    // The model is added only after its items are set, so no half-built section
                    // ever sits in the list.
                    sections.add(model);

                    break;

                case 2:


                    model.setSectionName("Internet");

                    ArrayList<NewsPaperItem> internetNewsItems = new ArrayList<>();
                    // Indices 22 through 30 give 9 items, continuing straight on from where
                    // General stopped.
                    internetNewsItems.add(new NewsPaperItem(drawableIds[22],urls[22],paperNames[22]));
                    internetNewsItems.add(new NewsPaperItem(drawableIds[23],urls[23],paperNames[23]));
                    internetNewsItems.add(new NewsPaperItem(drawableIds[24],urls[24],paperNames[24]));
                    internetNewsItems.add(new NewsPaperItem(drawableIds[25],urls[25],paperNames[25]));
                    internetNewsItems.add(new NewsPaperItem(drawableIds[26],urls[26],paperNames[26]));
                    internetNewsItems.add(new NewsPaperItem(drawableIds[27],urls[27],paperNames[27]));
                    internetNewsItems.add(new NewsPaperItem(drawableIds[28],urls[28],paperNames[28]));
                    internetNewsItems.add(new NewsPaperItem(drawableIds[29],urls[29],paperNames[29]));
                    internetNewsItems.add(new NewsPaperItem(drawableIds[30],urls[30],paperNames[30]));

                    model.setNewsItems(internetNewsItems);

                    sections.add(model);

                    break;

                case 3:

                    model.setSectionName("Broadcast");

                    ArrayList<NewsPaperItem> broadcastItems = new ArrayList<>();
                    // Indices 31 through 37 give 7 items.
                    broadcastItems.add(new NewsPaperItem(drawableIds[31],urls[31],paperNames[31]));
                    broadcastItems.add(new NewsPaperItem(drawableIds[32],urls[32],paperNames[32]));
                    broadcastItems.add(new NewsPaperItem(drawableIds[33],urls[33],paperNames[33]));
                    broadcastItems.add(new NewsPaperItem(drawableIds[34],urls[34],paperNames[34]));
                    broadcastItems.add(new NewsPaperItem(drawableIds[35],urls[35],paperNames[35]));
                    broadcastItems.add(new NewsPaperItem(drawableIds[36],urls[36],paperNames[36]));
                    broadcastItems.add(new NewsPaperItem(drawableIds[37],urls[37],paperNames[37]));

                    model.setNewsItems(broadcastItems);

                    sections.add(model);

                    break;

                case 4:

                    model.setSectionName("Regional");

                    ArrayList<NewsPaperItem> regionalItems = new ArrayList<>();
                    // Indices 38 through 54 give 17 items.
                    regionalItems.add(new NewsPaperItem(drawableIds[38],urls[38],paperNames[38]));
                    regionalItems.add(new NewsPaperItem(drawableIds[39],urls[39],paperNames[39]));
                    regionalItems.add(new NewsPaperItem(drawableIds[40],urls[40],paperNames[40]));
                    regionalItems.add(new NewsPaperItem(drawableIds[41],urls[41],paperNames[41]));
                    regionalItems.add(new NewsPaperItem(drawableIds[42],urls[42],paperNames[42]));
                    regionalItems.add(new NewsPaperItem(drawableIds[43],urls[43],paperNames[43]));
                    regionalItems.add(new NewsPaperItem(drawableIds[44],urls[44],paperNames[44]));
                    regionalItems.add(new NewsPaperItem(drawableIds[45],urls[45],paperNames[45]));
                    regionalItems.add(new NewsPaperItem(drawableIds[46],urls[46],paperNames[46]));
                    regionalItems.add(new NewsPaperItem(drawableIds[47],urls[47],paperNames[47]));
                    regionalItems.add(new NewsPaperItem(drawableIds[48],urls[48],paperNames[48]));
                    regionalItems.add(new NewsPaperItem(drawableIds[49],urls[49],paperNames[49]));
                    regionalItems.add(new NewsPaperItem(drawableIds[50],urls[50],paperNames[50]));
                    regionalItems.add(new NewsPaperItem(drawableIds[51],urls[51],paperNames[51]));
                    regionalItems.add(new NewsPaperItem(drawableIds[52],urls[52],paperNames[52]));
                    regionalItems.add(new NewsPaperItem(drawableIds[53],urls[53],paperNames[53]));
                    regionalItems.add(new NewsPaperItem(drawableIds[54],urls[54],paperNames[54]));

                    model.setNewsItems(regionalItems);

                    sections.add(model);

                    break;

                case 5:

                    model.setSectionName("Magazines");

                    ArrayList<NewsPaperItem> magazineItems = new ArrayList<>();
                    // Indices 55 through 64 give 10 items, and 64 is the last index of all three
                    // arrays. Adding an outlet at the end therefore needs a new entry in each
                    // array and a matching line in this case.
                    magazineItems.add(new NewsPaperItem(drawableIds[55],urls[55],paperNames[55]));
                    magazineItems.add(new NewsPaperItem(drawableIds[56],urls[56],paperNames[56]));
                    magazineItems.add(new NewsPaperItem(drawableIds[57],urls[57],paperNames[57]));
                    magazineItems.add(new NewsPaperItem(drawableIds[58],urls[58],paperNames[58]));
                    magazineItems.add(new NewsPaperItem(drawableIds[59],urls[59],paperNames[59]));
                    magazineItems.add(new NewsPaperItem(drawableIds[60],urls[60],paperNames[60]));
                    magazineItems.add(new NewsPaperItem(drawableIds[61],urls[61],paperNames[61]));
                    magazineItems.add(new NewsPaperItem(drawableIds[62],urls[62],paperNames[62]));
                    magazineItems.add(new NewsPaperItem(drawableIds[63],urls[63],paperNames[63]));
                    magazineItems.add(new NewsPaperItem(drawableIds[64],urls[64],paperNames[64]));

                    model.setNewsItems(magazineItems);



                    sections.add(model);

                    break;
            }
        }
    }

    /**
     * Runs after loadSections has filled the list. It uses getActivity() as the context for both
     * the adapter and the layout manager, which lays the rows out top to bottom without reversing
     * them.
     */
    private void setupRecyclerView(){
        adapter = new SectionNewsPapersAdapter(getActivity(), sections);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // Tells RecyclerView that changes to the adapter's content never change the view's own
        // size, so it can skip measuring itself again when items change.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The position argument is ignored. The item comes entirely from the clicked view's tag.
        adapter.setClickListener(new SectionNewsPapersAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The cast needs the clicked view's tag to be a NewsPaperItem, and any other tag
                // type throws ClassCastException. A null tag casts to null and then fails when
                // openWebView calls getUrl on it.
                selectedItem = (NewsPaperItem)v.getTag();
                openItem(selectedItem);
            }
        });

    }

    /**
     * Only passes the call on to the superclass; nothing is refreshed on resume, because the list
     * is fixed and built in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment manager never calls onCreateOptionsMenu for this
        // fragment, and the entry_list menu would not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here would give it a parent before the manager tries to
        // add it.
        View rootView = inflater.inflate(
                R.layout.fragment_newspaper, container, false);

        // This lookup must come before setupRecyclerView, which uses the field straight away.
        recyclerView = rootView.findViewById(R.id.rv_newspapers);

        // Filling the sections before the adapter is built means the list handed to
        // SectionNewsPapersAdapter already holds all five sections when the first layout pass
        // runs.
        loadSections();

        setupRecyclerView();


        return rootView;
    }

    /**
     * No menu item is handled here, so every selection goes to the superclass and its result is
     * returned unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only passes the call on; the fragment takes nothing from the context at attach time and gets
     * its Activity later through getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Builds an explicit Intent for WebViewActivity and puts three extras in it. Their keys are
     * plain strings, so whatever reads them must use the same spelling and types: a String for
     * "url" and "title" and a boolean for "transcode".
     */
    private void openWebView(NewsPaperItem item){
        final Intent openArticleIntent = new Intent(getActivity(), WebViewActivity.class);
        openArticleIntent.putExtra("url", item.getUrl());
        openArticleIntent.putExtra("title", item.getTitle());
        // The flag is always false for items opened from this list, whichever section they belong
        // to.
        openArticleIntent.putExtra("transcode", false);
        startActivity(openArticleIntent);
    }

    /**
     * Clearing the menu first removes items added earlier by the host activity or other fragments,
     * so only the entries from entry_list remain.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();

        inflater.inflate(R.menu.entry_list, menu);

        // The superclass is called after inflating, so it sees the menu already filled.
        super.onCreateOptionsMenu(menu, inflater);
    }

}
