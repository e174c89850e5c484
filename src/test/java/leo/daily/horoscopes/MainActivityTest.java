package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import leo.daily.horoscopes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeListsTheFirstThreeArticles() throws Exception {
        new TestApi().answer("/articles", TestApi.articles(7));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestApi.settle(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
