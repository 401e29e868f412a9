/*
 * Holds the form sections that define a visitor's profile and uses them to read, check and submit
 * that profile. getFieldValue finds the field tagged with a given structural function in those
 * sections and reads its latest stored value. updateAgentProfile uses it to gather name, login and
 * password, sends them to AuthService, and on success hands them to AgentService to turn the
 * visitor into a real user. verifyMandatoryProfileSectionFields reports whether all three tagged
 * fields exist at all. updateAgentPassword passes a password change straight to AuthService.
 */
package com.cyvavik.umovandroid.service.profile;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.Service;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.type.LoginType;

import java.util.List;

import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.ChangePasswordResponse;

public class ProfileService extends Service {

    /**
     * Sections searched for structural-function fields by both getFieldValue and
     * verifyMandatoryProfileSectionFields.
     */
    private List<Section> sections;

    public ProfileService(Context context, List<Section> sections) {
        super(context);
        this.sections = sections;
    }

    /**
     * Looks up the field tagged with the given function, queries its historical values by section
     * id and field id, and returns the value of the first entry. updateAgentProfile relies on the
     * field existing, which verifyMandatoryProfileSectionFields can confirm beforehand.
     */
    private String getFieldValue(FieldStructuralFunctionsType type) {
        final FieldService fieldService = getServiceProvider().getService(FieldService.class);
        final FieldHistoricalService fieldHistoricalService = getServiceProvider().getService(FieldHistoricalService.class);
        final Field field = fieldService.retrieveStructuralFunctionField(sections, type);

        List<FieldHistorical> fieldValues = fieldHistoricalService.retrieveFieldHistoricalsBySectionIdAndFieldId(field.getSectionId(), field.getId()).getQueryResult();
        // Returning "" when there are no values lets callers' TextUtils.isEmpty checks treat a
        // never-filled field the same as a blank one.
        if (fieldValues.isEmpty()) {
            return "";
        }

        return fieldValues.get(0).getValue();
    }

    /**
     * Wraps the token and both passwords in one request and returns AuthService's response
     * unchanged, so success and messages are judged by the caller.
     */
    public ChangePasswordResponse updateAgentPassword(String accessToken, String currentPassword, String newPassword) {
        final AuthService authService = getServiceProvider().getService(AuthService.class);


        ChangePasswordRequest request = new ChangePasswordRequest();
        request.setAccessToken(accessToken);
        request.setCurrentPassword(currentPassword);
        request.setNewPassword(newPassword);

        return authService.updateAgentPassword(request);
    }

    /**
     * Non-visitor agents get ok=true at once with nothing sent, since only visitors finish their
     * profile here.
     */
    public GeneralStatusAndMessage updateAgentProfile(Agent agent) {
        GeneralStatusAndMessage result = new GeneralStatusAndMessage();
        if (agent.getLoginType() != LoginType.VISITOR) {
            result.setOk(true);
            return result;
        }

        String login, name, password;
        String accessToken = agent.getToken();

        // Name, login and password are checked in that order and the first empty one ends the call
        // with its own message; with both name and login empty, only the name message is returned.
        name = getFieldValue(FieldStructuralFunctionsType.PROFILE_NAME_STRUCTURAL_FUNCTION);
        if (TextUtils.isEmpty(name)) {
            result.setOk(false);
            result.setMessage(getContext().getResources().getString(R.string.profileMandatoryName));
            return result;
        }

        login = getFieldValue(FieldStructuralFunctionsType.PROFILE_LOGIN_STRUCTURAL_FUNCTION);
        if (TextUtils.isEmpty(login)) {
            result.setOk(false);
            result.setMessage(getContext().getResources().getString(R.string.profileMandatoryLogin));
            return result;
        }

        password = getFieldValue(FieldStructuralFunctionsType.PROFILE_PASSWORD_STRUCTURAL_FUNCTION);
        if (TextUtils.isEmpty(password)) {
            result.setOk(false);
            result.setMessage(getContext().getResources().getString(R.string.profileMandatoryPassword));
            return result;
        }

        final AuthService authService = getServiceProvider().getService(AuthService.class);
        // All three values go to the server in one call, authenticated by the agent's existing
        // token.
        AuthResponse response = authService.updateAgentProfile(accessToken,
                name, login, password);

        // Only a successful server reply converts the local agent; on failure the server's message
        // is passed back and local data is left as it was.
        if (response.isSuccess()) {

            result.setOk(true);

            final AgentService agentService = getServiceProvider().getService(AgentService.class);
            agentService.setAgentAsRealUserAfterFinalizeProfileActivityTask(agent, name, login, password);

        } else {
            result.setOk(false);
            result.setMessage(response.getMessage());
        }

        return result;
    }

    /**
     * Returns true only when the name, login and password fields are all found in the sections,
     * stopping at the first missing one.
     */
    public boolean verifyMandatoryProfileSectionFields() {

        final FieldService fieldService = getServiceProvider().getService(FieldService.class);

        Field fieldName = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PROFILE_NAME_STRUCTURAL_FUNCTION);
        if (fieldName == null) {
            return false;
        }

        Field fieldLogin = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PROFILE_LOGIN_STRUCTURAL_FUNCTION);
        if (fieldLogin == null) {
            return false;
        }

        Field fieldPassword = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PROFILE_PASSWORD_STRUCTURAL_FUNCTION);
        if (fieldPassword == null) {
            return false;
        }

        return true;
    }

}
