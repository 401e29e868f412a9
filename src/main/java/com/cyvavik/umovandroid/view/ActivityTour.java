/*
 * Steps through full-screen tour images found as drawable resources named tour_<lowercased apk
 * name>_<step>. Next and back change the step counter, and configureComponents redraws the
 * background and turns the next item into a finish item on the last image. ActionFinishTour ends
 * the tour on skip, on finish, on the back action and whenever a step has no image. The tour is
 * marked done in AppRuntime as soon as the screen opens.
 */
package com.cyvavik.umovandroid.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionFinishTour;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityTour extends TTActionBarActivity {

	public static final String ID_EXTRA_LOGIN = "com.cyvavik.umovandroid.model.Login";
	/**
	 * Intent extra flag telling ActionFinishTour whether the tour was opened from inside the
	 * application.
	 */
	public static final String TOUR_COMING_FROM_INSIDE_APPLICATION = "COMING_FROM_INSIDE_APPLICATION";
	private RelativeLayout tourBackground;

	private Display display;
	private MenuItem firstItem;
	private MenuItem secondItem;
	private String apkName;
	/**
	 * Current step number, starting at 1, and the suffix of the drawable name.
	 */
	private Integer lastestTourStep;
	private ImageView backButton;
	private ActionFinishTour actionFinishTour;
	private MultimediaLinksService multimediaLinksService;
	private Login login;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tour);

		boolean comingFromInsideApplication = this.getIntent().getBooleanExtra(TOUR_COMING_FROM_INSIDE_APPLICATION, false);
		this.login = (Login) getIntent().getSerializableExtra(ID_EXTRA_LOGIN);
		actionFinishTour = new ActionFinishTour(this, comingFromInsideApplication, login);

		setBackAction(actionFinishTour, false);

		// The flag is set at creation, before the user finishes or skips.
		new AppRuntime(this).setTourDone(true);

		multimediaLinksService = new MultimediaLinksService(this);

		// The display size is used to scale each tour image to the screen.
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		lastestTourStep = 1;
		apkName = new SettingsPropertiesService(this).getSettingsProperties().getApkName();

		tourBackground = findViewById(R.id.tour_background);

		this.configureBackButton();

		this.configureComponents();
	}

	private void configureBackButton() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.action_bar_custom_view);
		actionBar.setDisplayShowCustomEnabled(true);

		View actionBarView = actionBar.getCustomView();
		actionBarView.setPadding(0, 0, 10, 0);

		backButton = actionBarView.findViewById(R.id.action_bar_custom_view_back_button);

		backButton.setOnClickListener(getBackClickListener());
	}

	private View.OnClickListener getBackClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backClick();
			}
		};
	}

	private void backClick() {
		lastestTourStep--;
		// Going back from step 3 to 2 keeps the back button visible; going to step 1 makes it
		// invisible.
		if (lastestTourStep > 1) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}
		configureComponents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_activity_tour, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items are taken by index: 0 is skip and 1 is next. Each menu preparation resets item 1
		// to the next icon and listener.
		firstItem = menu.getItem(0);
		firstItem.setTitle(customThemeService.getTextWithThemePrimaryColor(this.getResources().getString(R.string.skip_tour)));
		firstItem.setOnMenuItemClickListener(getSkipClickListener());
		secondItem = menu.getItem(1);
		secondItem.setIcon(R.drawable.icon_next_mask);
		secondItem.setOnMenuItemClickListener(getNextClickListener());

		return true;
	}

	private MenuItem.OnMenuItemClickListener getSkipClickListener() {
		return new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				executeFinishTour();
				return true;
			}
		};
	}

	private void executeFinishTour() {
		actionFinishTour.execute();
	}

	private MenuItem.OnMenuItemClickListener getNextClickListener() {
		return new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				nextClick();
				return true;
			}
		};
	}

	private void nextClick() {
		lastestTourStep++;
		if (lastestTourStep > 1) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}
		configureComponents();
	}

	private void configureComponents() {
		int imageId = this.getImageIdentifier(lastestTourStep);
		// getIdentifier returns 0 when no such drawable exists, and that ends the tour.
		if (imageId != 0) {
			tourBackground.setBackgroundDrawable(multimediaLinksService.getBitmapDrawable(this.getResources(), imageId, display.getWidth(), display.getHeight()));
			// secondItem is null until the menu has been prepared; before that, only the
			// background changes.
			if (this.hasNext() && secondItem != null) {
				secondItem.setIcon(R.drawable.icon_next_mask);
				secondItem.setOnMenuItemClickListener(getNextClickListener());
			} else if (secondItem != null) {
				secondItem.setIcon(R.drawable.icon_check_mask);
				secondItem.setOnMenuItemClickListener(getFinalizeClickListener());
			}
		} else {
			executeFinishTour();
		}
	}

	private boolean hasNext() {
		// Peeks one step ahead: with apk name App at step 2, it looks up tour_app_3.
		return getImageIdentifier(lastestTourStep + 1) != 0;
	}

	private MenuItem.OnMenuItemClickListener getFinalizeClickListener() {
		return new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				executeFinishTour();

				return true;
			}
		};
	}

	private int getImageIdentifier(Integer step) {
		String drawableName = "tour_" + apkName.toLowerCase() + "_" + step.toString();

		return this.getResources().getIdentifier(drawableName, "drawable", this.getPackageName());

	}

}
