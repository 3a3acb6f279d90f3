/*
 * Supplies the navigation drawer's content and wires its open and close behaviour. onCreateView
 * inflates a profile header and a RecyclerView of three menu rows built by getData; tapping the
 * header opens ProfileActivity and closes the drawer. The hosting activity must call setUp with
 * the drawer container id, the DrawerLayout and its Toolbar. setUp attaches an
 * ActionBarDrawerToggle and fills the fields the header click uses. Whether the user has ever
 * opened the drawer is kept as a "true"/"false" string in a private preference file through the
 * two static helpers.
 */
package com.torvavex.bikerider.pilot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationFragment extends Fragment {

    RecyclerView recyclerView;
    public static final String PREF_FILE_NAME="testpref";//shared pref file name
    public static final String KEY_USER_LEARNED_DRAWER="user_learned_drawer";//key for stored value
    private MyAdapterNavigationRecycleView adapter;
    /**
     * Loaded in onCreate and set to true on the first drawer open; after that it stays true.
     */
    private boolean userLearnedDrawer;
    private boolean fromSavedInstanceState;
    private View containerView;
    private ActionBarDrawerToggle mactionBarDrawerToggle;
    private DrawerLayout mdrawerLayout;
    RelativeLayout relativeLayoutNavigation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is stored as a string, so Boolean.valueOf parses it. A missing key falls back
        // to "false", and any value other than "true" (ignoring case) also reads as false.
        userLearnedDrawer =Boolean.valueOf(myreadPreferences(getActivity(),KEY_USER_LEARNED_DRAWER,"false"));
        if(savedInstanceState!=null){
            fromSavedInstanceState=true;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mylayout=inflater.inflate(R.layout.fragment_navigation, container,false);
        relativeLayoutNavigation= mylayout.findViewById(R.id.relativeLayoutNavigation);
        TextView textView=relativeLayoutNavigation.findViewById(R.id.textViewNavigationMyProfile);
        Typeface typeface=Typeface.createFromAsset(getActivity().getAssets(),"fonts/"+MyConfig.FONT);
        textView.setTypeface(typeface);
        recyclerView = mylayout.findViewById(R.id.recyclerViewNavigationBar);
        adapter=new MyAdapterNavigationRecycleView(getActivity(),getData());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        myProfileListener();
        return mylayout;
    }

    public void myProfileListener() {
        relativeLayoutNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(getActivity(), ProfileActivity.class);
                startActivity(in);
                // mdrawerLayout and containerView are set only in setUp, so setUp must have run
                // before the header can be clicked.
                mdrawerLayout.closeDrawer(containerView);
            }
        });
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar){
        // fragmentId is looked up in the activity's layout rather than this fragment's, because it
        // names the container that holds this fragment inside the drawer.
        containerView = getActivity().findViewById(fragmentId);
        mdrawerLayout=drawerLayout;
        mactionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(),drawerLayout,toolbar,R.string.drawr_open,R.string.drawer_close)
        {
            @Override
            public void onDrawerOpened( View drawerView) {
                super.onDrawerOpened(drawerView);
                // Writes only on the first open, so later opens don't rewrite the preference; the
                // stored value is the string "true".
                if(!userLearnedDrawer){
                    userLearnedDrawer =true;
                    mySavePreferences(getActivity(),KEY_USER_LEARNED_DRAWER,""+ userLearnedDrawer);

                }
                // Makes the activity rebuild its options menu, so menu items can differ between
                // the open and closed drawer.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            // Because super is not called, the toggle icon doesn't animate while the drawer is
            // dragged; it changes only when the opened or closed callbacks run.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        };

        mdrawerLayout.addDrawerListener(mactionBarDrawerToggle);
        // syncState is posted so it runs after the DrawerLayout has been laid out and has restored
        // its open or closed state, which lets the toggle icon match that state.
        mdrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mactionBarDrawerToggle.syncState();
            }
        });

    }

    /**
     * apply() writes to disk asynchronously, but a read right after it already sees the new value.
     */
    public static void mySavePreferences(Context context,String key,String value){
        SharedPreferences sharedPreferences=context.getSharedPreferences(PREF_FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor=sharedPreferences.edit();
        myeditor.putString(key,value);
        myeditor.apply();
    }
    /**
     * Uses the same private file as mySavePreferences. The key must hold a String, because
     * getString throws if it holds another type.
     */
    public static String myreadPreferences(Context context,String key, String defaultValue){
        SharedPreferences sharedPreferences=context.getSharedPreferences(PREF_FILE_NAME,Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,defaultValue);
    }

    /**
     * Static and independent of instance state; returns a new list on each call, one row per icon
     * and title pair.
     */
    public static List<MyInformation> getData(){
        List<MyInformation> newlist=new ArrayList<>();   //Creating new list of information
        int[] icons={R.drawable.ic_navigation_history, R.drawable.ic_navigation_contact, R.drawable.ic_navigation_feedback};
        String[] titles={"Booking History","Contact","Feedback"};

        // The loop is bounded by both arrays, so if their lengths differ the extra entries are
        // dropped instead of overrunning. With three icons and three titles it makes three rows.
        for (int i=0;i<icons.length && i<titles.length;i++){
            MyInformation current=new MyInformation(); //each time new information is created
            current.iconId=icons[i]; //assigning icons to current information class
            current.title=titles[i]; //assigning title of icons to current Information class
            newlist.add(current); //adding current to the main Information using list
        }
        return newlist;
    }
}
