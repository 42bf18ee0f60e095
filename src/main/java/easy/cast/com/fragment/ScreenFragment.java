/*
 * A fragment whose inflated layout has one wired button, which starts the system cast settings
 * through an implicit intent; the dashboard pager holds it as page 0.
 */
package easy.cast.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import easy.cast.com.R;

/**
 * Screen casting page: its button opens the system's cast settings.
 */
public class ScreenFragment extends Fragment {

    public static ScreenFragment newInstance() {
        return new ScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_screen, container, false);
        view.findViewById(R.id.btn_cast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
            }
        });
        return view;
    }
}
