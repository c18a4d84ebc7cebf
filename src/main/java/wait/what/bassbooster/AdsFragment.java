/*
 * Shows a list of promoted apps. onAttach requires the host activity to implement
 * AdsFragmentListener. onCreateView takes the app list from MainActivity's ads object, drops
 * repeated entries and passes the rest as an array to AppsAdapter. It also installs the activity's
 * toolbar as the action bar with the up arrow, then sends the screen's header and subheader back
 * to the host through setTitles.
 */
package wait.what.bassbooster;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.promo.AppItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AdsFragment extends Fragment {
    private AdsFragmentListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast is done at attach time so that a host without the interface fails at once
            // with a ClassCastException, not later when titles are pushed.
            listener = (AdsFragmentListener)activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ads, container, false);
        ArrayList<AppItem> listData = getMainActivity().getAds().getAllApps();

        // Remove duplicates
        Set<AppItem> findDups = new HashSet<AppItem>();
        // Repeats are found with the HashSet, so equality comes from AppItem's equals and
        // hashCode, and the first occurrence is kept. A removal shifts later items left, so i
        // steps back to check the same index again. For example, with [A,B,A,C] the A at i=2 is
        // removed and i drops to 1. The loop then visits C, now at index 2.
        for (int i = 0; i < listData.size(); i++) {
            AppItem a = listData.get(i);
            if (findDups.contains(a)) {
                listData.remove(i);
                i--;
                continue;
            }
            findDups.add(a);
        }

        // AppsAdapter takes an array, so the de-duplicated list is copied into one in its current
        // order.
        AppItem[] itemArray = new AppItem[listData.size()];
        for (int i = 0; i < itemArray.length; i++)
            itemArray[i] = listData.get(i);

        AppsAdapter adapter = new AppsAdapter(getActivity(), itemArray);
        ListView listMain = (ListView) view.findViewById(R.id.appsListView);
        listMain.setAdapter(adapter);

        Toolbar toolbar = (Toolbar) ((AppCompatActivity)getActivity()).findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // listener is set in onAttach, which runs before onCreateView, so the titles reach the
        // host here.
        if (listener != null)
            listener.setTitles(getResources().getString(R.string.moreApp), getResources().getString(R.string.custFont1));

        return view;
    }

    public interface AdsFragmentListener {
        void setTitles(String header, String subHeader);
    }

    public MainActivity getMainActivity() {
        return (MainActivity)getActivity();
    }
}
