/*
 * Builds its whole layout in code: a three-column GridView whose adapter reads WALLPAPERS, one
 * cell per entry. A tap streams the tapped drawable to WallpaperManager and reports success or an
 * IOException in a toast.
 */
package leo.daily.horoscopes.activity;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import leo.daily.horoscopes.R;

/**
 * The sign's wallpapers in a grid; a tap sets the tapped one as the device wallpaper.
 */
public class WallActivity extends AppCompatActivity {

    /**
     * Drawable ids in grid order; a grid position indexes this array directly, so adding an id
     * adds both a cell and a settable wallpaper.
     */
    static final int[] WALLPAPERS = {R.drawable.wall_1, R.drawable.wall_2, R.drawable.wall_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return WALLPAPERS.length;
            }

            @Override
            public Object getItem(int position) {
                return WALLPAPERS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid passes one; this adapter only ever creates
                // ImageViews, so the cast holds.
                ImageView imageView = convertView == null ? new ImageView(WallActivity.this) : (ImageView) convertView;
                imageView.setAdjustViewBounds(true);
                imageView.setImageResource(WALLPAPERS[position]);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // openRawResource gives the drawable's file bytes, which setStream takes as
                    // the new wallpaper; a failing read or set lands in the catch and its error
                    // toast.
                    WallpaperManager.getInstance(WallActivity.this).setStream(getResources().openRawResource(WALLPAPERS[position]));
                    Toast.makeText(WallActivity.this, "Обои установлены", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(WallActivity.this, "Ошибка", Toast.LENGTH_LONG).show();
                }
            }
        });
        setContentView(grid);
    }
}
