/*
 * onCreate hides the action bar, inflates the layout, lets the subclass fill the page list, and
 * then sets an adapter that serves those fragments by index. The next button's label follows the
 * selected page and reads done on the last one.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.elralix.android.tracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An intro pager: subclasses add their pages in onCreatePages; "skip" calls onSkip, and "next" on
 * the last page calls onDone.
 */
public abstract class OnboardingActivity extends AppCompatActivity {

	private final List<Fragment> pages = new ArrayList<>();
	private ViewPager pager;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		setContentView(R.layout.onboarding);
		pager = (ViewPager) findViewById(R.id.onboarding_pager);
		nextButton = (Button) findViewById(R.id.onboarding_next);

		// Pages must be added here, before the adapter is set, because the adapter is never told
		// about pages added later.
		onCreatePages(savedInstanceState);

		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return pages.size();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateNextButton();
			}
		});
		findViewById(R.id.onboarding_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSkip();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLastPage()) {
					onDone();
				} else {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
			}
		});
		// Sets the label for the first page, since onPageSelected does not fire for the page shown
		// at start.
		updateNextButton();
	}

	private boolean isLastPage() {
		// With 3 pages, item 2 counts as last. With no pages, item 0 counts as last, so next calls
		// onDone.
		return pager.getCurrentItem() >= pages.size() - 1;
	}

	private void updateNextButton() {
		nextButton.setText(isLastPage() ? R.string.done : R.string.next);
	}

	public abstract void onCreatePages(Bundle savedInstanceState);

	public void addPage(Fragment page) {
		pages.add(page);
	}

	public abstract void onSkip();

	public abstract void onDone();
}
