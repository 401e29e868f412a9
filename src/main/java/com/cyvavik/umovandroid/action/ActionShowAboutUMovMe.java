/*
 * Builds the about screen as an action result: either an option list with an about entry and a
 * help entry, or a message holding the app version and an optional powered-by line. The
 * constructor reads the localized title, the settings properties and the BlueGreen flag once, so
 * later calls use those values as they were then. Each click on the about message goes to
 * prepareBlueGreenMode, whose counter lives in this instance. Ten clicks on the same shown message
 * open the password confirmation for toggling BlueGreen mode.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SimpleOptionModel;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.ArrayList;
import java.util.List;

public class ActionShowAboutUMovMe extends Action {

    private String about;
    private boolean showOptions;
    private Login login;

    private SettingsProperties settingsProperties;

    /**
     * Read once in the constructor. It only chooses the wording of the countdown toasts, activate
     * versus deactivate.
     */
    private boolean blueGreenModeOn; 

    public ActionShowAboutUMovMe(Activity activity, Login login, boolean showOptions) {
        super(activity, false);

        this.login = login;
        about = LanguageService.getValue(getActivity(), "tests.about");
        this.showOptions = showOptions;

        settingsProperties = new SettingsPropertiesService(getActivity()).getSettingsProperties();

        blueGreenModeOn = new AppRuntime(getActivity()).isBlueGreenModeOn();
    }

    /**
     * Starts with the localized version label and a colon, then appends the package versionName
     * and a newline, then the powered-by string unless the settings hide it. If the package lookup
     * fails, the stack trace is printed and only the label and colon are returned.
     */
    private String aboutInformation() {

        String aboutInformation = LanguageService.getValue(getActivity(), "general.version") + ": ";
        try {
            aboutInformation += getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            aboutInformation  += "\n";
            if (!settingsProperties.isHidePoweredByUmov()) {
                aboutInformation  += getActivity().getResources().getString(getStringIdentifier());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return aboutInformation;
    }

    /**
     * Looks up a string resource id by name at runtime. With a custom powered message the name is
     * powered_by_ plus the lower-cased APK name, so an APK name of Acme gives powered_by_acme.
     * getIdentifier returns 0 when no resource has that name.
     */
    private int getStringIdentifier(){
        String packageName;
        if(settingsProperties.isUseCustomPoweredMessage()){
            packageName = "powered_by_"+settingsProperties.getApkName().toLowerCase();
        }else {
            packageName = "powered_by_umovme";
        }

        return getActivity().getResources().getIdentifier(packageName, "string", getActivity().getPackageName());
    }
    
    /**
     * Counts clicks on the about message for this instance. It starts at 0 and nothing here resets
     * it.
     */
    private int blueGreenModeCounter;
    
    private void prepareBlueGreenMode() {

        blueGreenModeCounter++;

        // Only the tenth click opens the password confirmation. Clicks 7 to 9 show a countdown
        // toast, e.g. click 8 shows 10 - 8 = 2 clicks left. Clicks 1 to 6 and any past 10 do
        // nothing.
        if (blueGreenModeCounter == 10) {
            new ActionConfirmPasswordToTurnOnBlueGreenMode(getActivity()).execute();
        } else if (blueGreenModeCounter >= 7 && blueGreenModeCounter < 10) {
            // Singular wording for the ninth click, when one click remains.
            if (10 - blueGreenModeCounter == 1) {
                Toast.makeText(
                        getActivity(),
                        blueGreenModeOn ? "Falta 1 clique para desativar o modo BlueGreen" : "Falta 1 clique para ativar o modo BlueGreen",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        getActivity(),
                        blueGreenModeOn ? "Faltam " + String.valueOf(10 - blueGreenModeCounter) + " cliques para desativar o modo BlueGreen" : "Faltam "
                                + String.valueOf(10 - blueGreenModeCounter) + " cliques para ativar o modo BlueGreen",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void showAboutInformation(String title) {
        getResult().setMessage(title,
                aboutInformation(),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        prepareBlueGreenMode();
                    }
                });        
    }

    /**
     * The about entry wraps a new instance with showOptions false, so choosing it shows the
     * version message rather than this list again; the help entry runs the tour action. The
     * adapter receives both entries, in that order, under the about title.
     */
    private void showInformationOptions(String title) {
        List<SimpleOptionModel> options = new ArrayList<SimpleOptionModel>(2);  

        SimpleOptionModel openAboutOptionMenu = new SimpleOptionModel();
        openAboutOptionMenu.setDescription(title);
        Action openAboutOption = new ActionShowAboutUMovMe(getActivity(), login, false);        
        openAboutOptionMenu.setAction(openAboutOption);        
        options.add(openAboutOptionMenu);

        SimpleOptionModel openTourOptionMenu = new SimpleOptionModel();
        openTourOptionMenu.setDescription(getActivity().getResources().getString(R.string.help));
        Action openTourOption = new ActionGoToTour(getActivity(), true, login);        
        openTourOptionMenu.setAction(openTourOption);
        options.add(openTourOptionMenu);
        
        SimpleOptionAdapter adapter = new SimpleOptionAdapter(getActivity(), options);
        getResult().setSimpleOptionAdapter(adapter, about, true);
    }

    @Override
    public void doAction() {        
        // showOptions is fixed at construction and picks between the option list and the direct
        // about message.
        if (showOptions) {
            showInformationOptions(about);
        } else {
            showAboutInformation(about);
        }
    }

    @Override
    public void undoAction() {
        // nao faz nada pois a acao e so um hint para mostrar texto sobre o app
    }

    @Override
    public void saveStateForRestore() {
        // nao faz nada pois a acao e so um hint para mostrar texto sobre o app

    }
}
