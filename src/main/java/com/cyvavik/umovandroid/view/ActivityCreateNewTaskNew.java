/*
 * Builds the screen for searching for a location to start a new task, and can also offer creating
 * a new location. onCreateBusiness sets the layout and then fills it in three steps: the
 * create-location row, the search fields, and the search trigger. The search fields are kept in
 * the searchMode and locationDescription fields, which searchLocation reads later, so a search
 * works only after onCreateBusiness has run. Every search trigger ends in searchLocation, which
 * hands the trimmed text and the chosen mode to ActionActivityCreateNewTask. These triggers are
 * the inline button, its text and icon, and the old-UI menu item.
 */
package com.cyvavik.umovandroid.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivityCreateNewTask;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionCreationNewLocationByActivityTemplateOrNormalFlow;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.LocationSearchMode;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCreateNewTaskNew extends TTActionBarActivity implements View.OnClickListener {

    /**
     * Single-choice list whose answer is parsed as an integer in searchLocation, so its item keys
     * must stay numeric.
     */
    private TTUniqueListNew searchMode;
    /**
     * Free-text box whose answer, trimmed of surrounding spaces, becomes the search text.
     */
    private TTTextBoxNew locationDescription;

    @Override
    public void onCreateBusiness(Bundle bundle) {
        // The layout must be set first, because each helper below looks up its views in it with
        // findViewById.
        this.setContentView(R.layout.activity_create_new_task_new);
        this.setBackAction(
                LanguageService.getValue(this.getActivity(), "listTasks.action.includeTask"),
                new ActionBack(this));

        // Each helper wires its own views, and none depends on another's result.
        this.addNewLocationField();
        this.addSearchField();
        this.manageSearchButton();
    }

    /**
     * When the material-design toggle is on, this shows the floating action button and hides the
     * inline button; otherwise it does the reverse. Only the inline branch registers this activity
     * as click listener for the search views.
     */
    private void manageSearchButton() {
        LinearLayout simpleSearchButton = (LinearLayout) this.findViewById(R.id.search_clickable_container);
        LinearLayout floatingActionButton = (LinearLayout) this.findViewById(R.id.fabs);

        if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
            simpleSearchButton.setVisibility(View.GONE);
            floatingActionButton.setVisibility(View.VISIBLE);

            this.configureFloatingActionButtonOnView(R.id.confirmSearchLocation, "icon_check");
        } else {
            simpleSearchButton.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.GONE);
            // The container, its text and its icon all get the same listener, so a tap on any of
            // them reaches the search case in onClick.
            simpleSearchButton.setOnClickListener(this);

            TextView textView =
                    (TextView) this.findViewById(R.id.activity_create_new_task_new_search_description);
            textView.setText(LanguageService.getValue(this, "screen.includeNewTask.search"));
            textView.setOnClickListener(this);

            ImageView imageView = (ImageView) this.findViewById(R.id.activity_create_new_task_new_search_icon);
            imageView.setImageResource(R.drawable.icon_check_mask);
            imageView.setOnClickListener(this);
            // SRC_ATOP paints the theme's primary color only where the icon mask is opaque, so the
            // icon keeps its shape and takes the theme color.
            imageView
                    .setColorFilter(
                            this.getCustomThemeService().getComponentsPrimaryColorInARGB(),
                            PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void addSearchField() {
        LinearLayout linearLayout =
                (LinearLayout) this.findViewById(R.id.activity_create_new_task_new_search_container);

        locationDescription = new TTTextBoxNew(
                LanguageService.getValue(this, "screen.includeNewTask.locationDescription"),
                true,
                100,
                "A",
                this,
                null);

        // Index 0 puts the text box first in the container, and the mode list is then inserted at
        // index 1 below it.
        linearLayout.addView(locationDescription.createView(this, false), 0);

        // The keys "0" and "1" are what searchLocation maps to ALL_FIELDS and ID_OR_DESCRIPTION.
        List<SimpleModel> items = new ArrayList<>();
        items.add(new SimpleModel("0",
                LanguageService.getValue(this, "screen.includeNewTask.full"), ""));
        items.add(new SimpleModel(
                "1",
                LanguageService.getValue(this, "screen.includeNewTask.idAndDescription"),
                ""));
        searchMode = new TTUniqueListNew(
                LanguageService.getValue(this, "screen.includeNewTask.searchBy"),
                this,
                items,
                null,
                true,
                false);

        // Gives the list an initial answer from the first item, so a search can run before the
        // user touches the list.
        searchMode.setAnswerWithoutSectionField(0, items.get(0).toString());

        linearLayout.addView(searchMode.createView(this, false), 1);
    }

    /**
     * The whole create-location container is hidden when the system parameters forbid creating
     * locations. In that case the method returns before any listener is set, so the create cases
     * in onClick cannot fire.
     */
    private void addNewLocationField() {

        SystemParametersService systemParametersService = new SystemParametersService(this);
        boolean shouldDisplayIt = systemParametersService.getSystemParameters().canCreateLocation();

        LinearLayout parent =
                (LinearLayout) this.findViewById(R.id.activity_create_new_task_new_create_location_container);
        parent.setVisibility(shouldDisplayIt ? View.VISIBLE : View.GONE);

        if (!shouldDisplayIt) {
            return;
        }

        LinearLayout createLocationButton = (LinearLayout) this.findViewById(R.id.create_location_button);
        createLocationButton.setOnClickListener(this);

        ImageView imageView = (ImageView) this.findViewById(R.id.activity_create_new_task_new_create_location_icon);

        // Same tinting as the search icon, so both action icons share the theme's primary color.
        imageView.setImageResource(R.drawable.icon_add_mask);
        imageView.setOnClickListener(this);
        imageView
                .setColorFilter(
                        this.getCustomThemeService().getComponentsPrimaryColorInARGB(),
                        PorterDuff.Mode.SRC_ATOP);

        TextView textView =
                (TextView) this.findViewById(R.id.activity_create_new_task_new_create_location_description);
        textView.setText(LanguageService.getValue(this, "includeNewTask.radioCreateNewLocal"));
        textView.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_activity_create_new_task_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles the item first. True is returned for every item, including ones
        // this screen does not handle.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if (id == R.id.menu_activity_create_new_task_new_search) {
            this.searchLocation();
        }

        return true;
    }

    /**
     * Only the old UI keeps the search menu item, with a theme-colored title and an icon from the
     * theme's button icon group. In every other UI the item is hidden and the on-screen buttons
     * start the search instead.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (featureToggleService.getFeatureToggle().isOldUIVersion()) {

            MenuItem menuItem2 = menu.findItem(R.id.menu_activity_create_new_task_new_search);
            menuItem2
                    .setTitle(customThemeService
                            .getTextWithThemePrimaryColor(LanguageService.getValue(this,
                                    "screen.includeNewTask.search")));

            CustomThemeService ts = new ServiceProvider(this).getService(CustomThemeService.class);
            MenuItem searchMenuItem = menu.findItem(R.id.menu_activity_create_new_task_new_search);
            searchMenuItem
                    .setIcon(ts.getDrawableIdByButtonsIconsGroup("icon_check"));
        } else {
            MenuItem menuItem = menu.findItem(R.id.menu_activity_create_new_task_new_search);
            menuItem.setVisible(false);
        }

        return true;
    }

    /**
     * Entry point for the menu item, which has no view to pass, and the view argument is not read
     * anyway.
     */
    private void searchLocation() {
        this.searchLocation(null);
    }

    /**
     * Integer.parseInt throws NumberFormatException if the list answer is not numeric. For
     * example, an answer of "1" with the text "  Store 12 " searches for "Store 12" by
     * ID_OR_DESCRIPTION.
     */
    public void searchLocation(View view) {
        String searchLocationDescription = locationDescription.getAnswer().trim();

        int searchModeLocal = Integer.parseInt(searchMode.getAnswer());

        LocationSearchMode locationSearchMode = null;

        // Any value other than 0 or 1 leaves locationSearchMode null when it is passed to the
        // action.
        switch (searchModeLocal) {
            case 0:
                locationSearchMode = LocationSearchMode.ALL_FIELDS;
                break;
            case 1:
                locationSearchMode = LocationSearchMode.ID_OR_DESCRIPTION;
                break;
        }

        new ActionActivityCreateNewTask(this, ActionActivityCreateNewTask.SEARCH_LOCATION, searchLocationDescription, locationSearchMode).execute();
    }

    @Override
    public void onClick(View v) {

        // Three view ids lead to location creation and three to searching, matching the listeners
        // set in the helper methods.
        switch (v.getId()) {

            case R.id.activity_create_new_task_new_create_location_description:
            case R.id.activity_create_new_task_new_create_location_icon:
            case R.id.create_location_button:
                this.createNewLocation();
                break;

            case R.id.search_clickable_container:
            case R.id.activity_create_new_task_new_search_icon:
            case R.id.activity_create_new_task_new_search_description:
                searchLocation(v);
                break;
        }
    }

    private void createNewLocation() {
        new ActionCreationNewLocationByActivityTemplateOrNormalFlow(getActivity(), false).execute();
    }

}
