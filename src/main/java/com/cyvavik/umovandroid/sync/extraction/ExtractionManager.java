/*
 * Turns the sync wire format into entity records and passes each record to the EntityExtractor
 * chosen for its entity. extractData loads the stored packages and hands them to
 * extractPackagesData, which scans them character by character. An unescaped '=' starts an entity
 * id that '^' ends, each later unescaped '^' ends a record, and '*' ends the last record and
 * closes the entity. extractFields splits each record on unescaped '|' and removes escape
 * backslashes. For every entity block the extractor gets onExtractBegin, then extractRecord for
 * each record, then onExtractEnd, in that order. extractDataOnlineQuery parses online query
 * replies with its own splitters and returns either the results or the error inside a
 * ResultTypeOnlineQuery.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SyncPackage;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.onlinequery.ResultTypeOnlineQuery;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.service.SyncPackageService;
import com.cyvavik.umovandroid.sync.extraction.eca.ActionExtractor;
import com.cyvavik.umovandroid.sync.extraction.eca.ConnectorConferenceExtractor;
import com.cyvavik.umovandroid.sync.extraction.eca.ConnectorExtractor;
import com.cyvavik.umovandroid.sync.extraction.eca.EcaEventExtractor;
import com.cyvavik.umovandroid.sync.extraction.eca.PlatformEventConferenceExtractor;
import com.cyvavik.umovandroid.sync.extraction.onlinequery.FormOnlineQueryExtractor;
import com.cyvavik.umovandroid.sync.extraction.onlinequery.ListOnlineQueryExtractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ExtractionManager {

    /**
     * The ENTITY_ constants are the numeric ids that sit between '=' and '^' in package data, and
     * getEntityExtractor switches on them. Every constant declared here has a case there. An id
     * with no case gets a null extractor, so the records of that entity are passed over.
     */
    public final static int ENTITY_ONE = 1;
    public final static int ENTITY_VERBAS = 2;
    public final static int ENTITY_FIELD = 4;
    public final static int ENTITY_ITEM_GROUP = 6;
    public final static int ENTITY_ITEM = 7;
    public final static int ENTITY_LOCATION = 8;
    public final static int ENTITY_MESSAGE = 9;
    public final static int ENTITY_SYSTEM_PARAMETERS = 10;
    public final static int ENTITY_ACTIVITY = 11;

    /**
     * Ids 23 and 24 share one case, and both get a LocationQueryResultExtractor.
     */
    public final static int ENTITY_QUERY_FOR_NEW_TASK_RESULT = 23;
    public final static int ENTITY_QUERY_FOR_NEW_TASK_RESULT_LIST = 24;

    public final static int ENTITY_LANGUAGE = 25;
    public final static int ENTITY_VALIDATION_EXPRESSION = 26;
    public final static int ENTITY_VALUE_EXPRESSION = 27;
    public final static int ENTITY_LOCATION_FIELD = 28;
    public final static int ENTITY_LOCATION_FIELD_VALUE = 30;

    public static final int ENTITY_ENABLED_ACTIVITY = 31;
    public final static int ENTITY_ACTIVITY_TASK_CONFERENCE = 32;
    public final static int ENTITY_ACTIVITY_TASK_DELETE = 33;
    public final static int ENTITY_NEW_LOCATION_ID = 34;

    public static final int ENTITY_AGENT = 35;
    public final static int ENTITY_CUSTOM_THEME = 36;
    public final static int ENTITY_TASK_FIELD = 37;
    public final static int ENTITY_TASK_ID_CHANGE = 38;

    public final static int ENTITY_MASTER_GROUP = 39;
    public static final int ENTITY_PLATFORM_EVENT = 40;
    public final static int ENTITY_ACTION = 41;
    public final static int ENTITY_CONNECTOR = 42;
    public final static int ENTITY_EVENT_CONFERENCE = 43;
    public final static int ENTITY_CONNECTOR_CONFERENCE = 44;
    public final static int ENTITY_DEVICE_CHANGED_STATUS = 45;
    public final static int ENTITY_CUSTOM_ENTITY = 46;
    public final static int ENTITY_CUSTOM_ENTITY_ENTRY = 47;
    public final static int ENTITY_ACTIVITY_TYPE = 48;
    public final static int ENTITY_CUSTOMFIELD = 49;
    public final static int ENTITY_DASHBOARD = 52;
    public final static int ENTITY_TASK_ACTIVITYTASK_RELATIONSHIP = 53;
    public final static int ENTITY_ANCESTOR_ACTIVITY = 54;
    public final static int ENTITY_CUSTOM_FIELD_VALUE = 55;
    public final static int ENTITY_ITEM_MIX = 56;
    public final static int ENTITY_LOCATION_TYPE = 57;
    public final static int ENTITY_GEOCOORDINATE_CAPTURE_POLICY = 58;
    public final static int ENTITY_SECTION_ITEM = 59;
    public final static int ENTITY_SECTION_ITEM_GROUP = 60;
    public final static int ENTITY_FEATURETOGGLE = 61;
    public final static int ENTITY_ACTIVITY_LOCATION_MIX = 62;
    public final static int ENTITY_TASK_TYPE = 63;
    public final static int ENTITY_ADDITIONAL_ITEM_INFO = 64;
    public final static int ENTITY_TASK_ITEM = 65;
    public final static int ENTITY_LOCATION_ITEM = 66;

    /**
     * Ids 15 to 18 are declared out of numeric order. ENTITY_TASK_CONFERENCE is the only case in
     * getEntityExtractor that returns directly instead of breaking.
     */
    public final static int ENTITY_GUIDE = 15;
    public final static int ENTITY_SECTION = 16;
    public final static int ENTITY_TASK = 18;
    public final static int ENTITY_TASK_CONFERENCE = 17;
    public final static int ENTITY_PACKAGES_COUNT = 100;
    private final Context context;

    /**
     * Pending-escape flag shared by extractPackagesData and appendData. Because it is an instance
     * field, a backslash at the end of one package still escapes the first character of the next
     * package, and also carries into a later call on the same instance.
     */
    private boolean mustEscape = false;
    /**
     * Starts true, and only the entity 58 case in getEntityExtractor sets it to false. Nothing
     * sets it back, so it stays false for the rest of this instance's life once such a block has
     * been seen.
     */
    private boolean withoutGeocoordinateCapturePolicyRecordsOnExtraction = true;
    /**
     * Read only when building the TaskIdChangeExtractor for entity 38.
     */
    private boolean extractionStartedByOnlySendSyncInBackground;


    public ExtractionManager(Context context, boolean extractionStartedByOnlySendSyncInBackground) {
        this.context = context;
        this.extractionStartedByOnlySendSyncInBackground = extractionStartedByOnlySendSyncInBackground;
    }


    /**
     * If an escape is pending and the character is '|' or a backslash, the backslash is written
     * back so that extractFields still sees an escaped separator or backslash. For any other
     * character the escape is consumed. For example, input \= appends "=", \| appends "\|" and \\
     * appends "\\". The pending escape is cleared in every case.
     */
    private void appendData(final StringBuilder stringBuilder, final char charToAppend) {
        if (mustEscape && (charToAppend == '|' || charToAppend  == '\\')) {
            stringBuilder.append('\\');
        }
        stringBuilder.append(charToAppend);
        mustEscape = false;
    }

    /**
     * Extrai todos os campos de um registro de entidade e retorna um vetor de strings com os campos.
     * <p>
     * Este método aplica 'unescape' nos valores que possuírem este tratamento
     */
    protected static Vector<String> extractFields(final String entityRecord) {
        // The record's first character is never part of a field, because the loop starts at 1 and
        // getField receives substring(1). The record therefore needs at least one character, or
        // substring(1) fails.
        final Vector<String> fields = new Vector<>();

        final List<Integer> escapedCharactersPositions = new ArrayList();

        boolean mustEscapeChar = false;

        int startIndex = 0;
        int endIndex;

        // Trace for "|a\|b|c": the backslash at 2 is recorded, the '|' at 3 is escaped and
        // skipped, and the '|' at 5 cuts "a|b". The remaining text gives "c", so the result is
        // ["a|b", "c"].
        for (int i = 1; i < entityRecord.length(); i++) {
            final char character = entityRecord.charAt(i);
            endIndex = i;

            // demais caracteres mantêm o estado de escape pendente
            switch (character) {
                case '\\':
                    // A backslash toggles the escape. The first of a pair starts an escape and its
                    // position is recorded for removal. The second cancels it and is not recorded,
                    // so it survives: "\\" in the record becomes one backslash in the field.
                    mustEscapeChar = !mustEscapeChar;

                    if (mustEscapeChar) {
                        escapedCharactersPositions.add(i);
                    }

                    break;

                case '|':
                    if (!mustEscapeChar) {
                        // endIndex and the recorded positions count from the full record, while
                        // getField works on the string shifted by one. So endIndex - 1 is the
                        // separator's index in the shifted string, and startIndex = endIndex then
                        // points just past it.
                        fields.add(getField(entityRecord.substring(1, entityRecord.length()), startIndex,
                                endIndex - 1, escapedCharactersPositions));

                        startIndex = endIndex;

                        // Clearing keeps the position list limited to the current field, which the
                        // index arithmetic in getField depends on.
                        escapedCharactersPositions.clear();
                    }

                    mustEscapeChar = false;
                    break;
            }
        }

        // The last field runs to the end of the record. A record without separators gives one
        // field, and a trailing unescaped '|' gives an empty last field: "|a|" yields ["a", ""].
        fields.add(getField(entityRecord.substring(1, entityRecord.length()),
                startIndex, entityRecord.length() - 1, escapedCharactersPositions));

        // "{EQ}" becomes '=' only after splitting, so the token is never seen by the field
        // splitter.
        parserEQInEqualSignal(fields);

        return fields;
    }


    /**
     * Interpreta o texto de retorno da consulta 'onlineQuery' e passado como parâmetro,
     * detalhando todas as entidades que retornaram
     *
     * @param sourceText texto de retorno da onlineQuery
     * @return um vetor de strings com cada uma das entidades escapadas
     */
    private Vector<String> extractOnlineQueryEntities(final String sourceText) {

        // An entity is the text between an unescaped '=' and the next unescaped '*'. Text after
        // the last '*' is dropped, and a source with no '*' gives an empty vector. Backslashes
        // stay in the returned text.
        final Vector<String> entities = new Vector<>();

        boolean mustEscape = false;

        int entityStartIndex = 0;

        for (int i = 0; i < sourceText.length(); i++) {
            final char character = sourceText.charAt(i);

            switch (character) {
                // A second backslash falls through into the reset, ending the escape. An escaped
                // '*' falls through to the '=' case, where the pending escape keeps the start
                // index where it is, so "\*" stays inside the entity. Example: "=lista^|a*" gives
                // ["lista^|a"].
                case '\\':
                    if (!mustEscape) {
                        mustEscape = true;
                        break;
                    }
                case '^':
                case '|':
                    mustEscape = false;
                    break;

                case '*':
                    if (!mustEscape) {
                        entities.add(sourceText.substring(entityStartIndex, i));
                        mustEscape = false;
                        break;
                    }

                case '=':
                    if (!mustEscape) {
                        entityStartIndex = i + 1;
                    }

                    mustEscape = false;
                    break;
            }
        }

        return entities;
    }


    /**
     * Interpreta o texto de retorno da consulta 'onlineQuery' e passado como parâmetro,
     * detalhando todas as entidades que retornaram
     *
     * @param sourceText texto de retorno da onlineQuery
     * @return um vetor de strings com os registros de cada entidade
     */
    private Vector<String> extractOnlineQueryRecords(final String sourceText) {

        // Splits on unescaped '^' only; '=' and '*' just clear a pending escape here. The text
        // after the last '^' is always added, so "a^b" gives ["a", "b"] and "" gives [""].
        final Vector<String> entities = new Vector<>();

        boolean mustEscape = false;

        int entityStartIndex = 0;

        for (int i = 0; i < sourceText.length(); i++) {
            final char character = sourceText.charAt(i);

            switch (character) {
                case '\\':
                    if (!mustEscape) {
                        mustEscape = true;
                        break;
                    }
                case '|':
                    mustEscape = false;
                    break;

                case '=':
                case '*':
                    mustEscape = false;
                    break;

                case '^':
                    if (!mustEscape) {
                        entities.add(sourceText.substring(entityStartIndex, i));
                        entityStartIndex = i + 1;
                    }

                    mustEscape = false;
                    break;
            }
        }

        entities.add(sourceText.substring(entityStartIndex, sourceText.length()));

        return entities;
    }


    /**
     * Extrai todos os valores de um registro entidade e o processa de acordo com o parser correspondente
     *
     * @param entityExtractor  o parser referenciado
     * @param entityId         a id da entidade que será extraída
     * @param entityRecord     o registro que será extraído
     * @param entityRecordLine o número da linha que o registro está sendo extraído
     */
    private void extractRecord(final EntityExtractor entityExtractor, final String entityId,
                               final String entityRecord,
                               final int entityRecordLine) throws EntityExtractorException {

        // A null extractor, which means an unknown entity id, fails the instanceof test, so its
        // records are read past without being split.
        if (entityExtractor instanceof EntityExtractor) {
            try {
                final Vector<String> entityRecordFields = extractFields(entityRecord);

                entityExtractor.extractRecord(new RecordData(entityRecordFields));
            } catch (EntityExtractorException e) {
                // The failure is reported to Crashlytics and logged. It is then tagged with the
                // 1-based record line and "ClassName (id)" and rethrown. extractPackagesData does
                // not catch it, so one bad record stops the whole extraction.
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i("uMov",
                        " *** Erro de extração do registro " + entityRecordLine +
                                " da entidade " + entityExtractor.getClass().getSimpleName() + " (" +
                                entityId + "): " + e.toString());

                e.setRegisterIndex(entityRecordLine);
                e.setEntityName(entityExtractor.getClass().getSimpleName() + " ("
                        + entityId + ")");
                throw e;
            }
        }
    }

    /**
     * Returns [startIndex, endIndex) of the shifted record. When the field has escapes, each
     * recorded backslash is deleted from a copy of the whole string at p - (i + 1): minus one for
     * the skipped first character and minus i for the backslashes already deleted. The end then
     * shrinks by the count. The start does not move, because every deleted character lies inside
     * this field. Example: "a\|b|c" with [2] deletes index 1, giving "a|b|c", and substring(0, 3)
     * is "a|b".
     */
    private static String getField(final String entityRecord, final int startIndex, final int endIndex,
                                   final List<Integer> escapedCharactersPositions) {

        String value = entityRecord.substring(startIndex, endIndex);

        if (!escapedCharactersPositions.isEmpty()) {
            final StringBuilder stringBuilder = new StringBuilder(entityRecord);

            for (int i = 0; i < escapedCharactersPositions.size(); i++) {
                stringBuilder.deleteCharAt(escapedCharactersPositions.get(i) - (i + 1));
            }

            value = stringBuilder.toString().substring(startIndex, endIndex - escapedCharactersPositions.size());
        }

        return value;
    }


    /**
     * Replaces every literal "{EQ}" in each field with '=', in place.
     */
    private static void parserEQInEqualSignal(final Vector<String> fields) {
        for (int i = 0; i < fields.size(); i++) {
            fields.set(i, fields.get(i).replace("{EQ}", "="));
        }
    }


    public void extractData(final SyncPackageService syncPackageService,
                            final SyncResult syncResult, final ExtractionListener extractionListener)
            throws Exception {

        // A failed or empty result throws an Exception carrying the localized
        // transferDataErrorFromInsideApp text before any package is parsed.
        final DataResult<SyncPackage> syncPackagePackages = syncPackageService.retrieveAll(true);

        if (syncPackagePackages.isOkAndNotEmpty()) {
            final List<SyncPackage> packages = syncPackagePackages.getQueryResult();
            // Passing true makes extractPackagesData reload each package's data through the
            // service instead of reading it from these objects.
            this.extractPackagesData(packages, syncResult, true, extractionListener);
        } else {
            throw new Exception(context.getString(R.string.transferDataErrorFromInsideApp));
        }

        // Runs only after every package has been parsed without an exception. It works from the
        // group ids the items still reference.
        this.verifyIntegrityGroupAndSubgroup();
    }

    /**
     * Realiza a extração de dados do pacote do tipo onlineQuery
     * para a model ResultTypeOnlineQuery
     */
    public ResultTypeOnlineQuery extractDataOnlineQuery(final String dataOnlineQuery){
        // Only the first entity of the reply is used, and elementAt(0) needs at least one
        // '*'-terminated entity. Record 0 of that entity is the header that selects the query
        // kind, and the records after it are data rows.
        final Vector<String> onlineQueryEntities = extractOnlineQueryEntities(dataOnlineQuery);

        ResultTypeOnlineQuery resultTypeOnlineQuery = new ResultTypeOnlineQuery();

        EntityExtractor entityExtractor = null;
        String query = null;

        final Vector<String> onlineQueryRecordFields =
                extractOnlineQueryRecords(onlineQueryEntities.elementAt(0));

        query = onlineQueryRecordFields.elementAt(0).toLowerCase();

        // The header is compared in lower case, and the text after the "lista" prefix, also in
        // lower case, is given to the list extractor. For example, "ListaClientes" gives
        // "clientes".
        if(query.startsWith("lista")){
            // 0: lista
            resultTypeOnlineQuery.setTypeOnlineQuery(0);
            final String listQuery = query.substring(5, query.length());
            entityExtractor = new ListOnlineQueryExtractor(listQuery);
        }else if(query.startsWith("dados")){
            // 1: formulário
            resultTypeOnlineQuery.setTypeOnlineQuery(1);
            entityExtractor = new FormOnlineQueryExtractor();
        }

        // Errors from onExtractBegin, from any row and from onExtractEnd are stored in the result
        // and returned, not thrown. The steps after the failure are skipped.
        try {
            entityExtractor.onExtractBegin();
        } catch (EntityExtractorException e) {
            resultTypeOnlineQuery.setEntityExtractorException(e);
            return resultTypeOnlineQuery;
        }

        for(int i=1; i < onlineQueryRecordFields.size(); i++){
            try {
                Vector<String> fields = extractOnlineQueryFields(onlineQueryRecordFields.get(i));
                entityExtractor.extractRecord(new RecordData(fields));
            } catch (EntityExtractorException e) {
                // The row index is i - 1, which is zero-based among data rows because the header
                // takes slot 0. extractRecord uses a 1-based line instead.
                e.setRegisterIndex(i - 1);
                e.setEntityName(query);
                resultTypeOnlineQuery.setEntityExtractorException(e);
                return resultTypeOnlineQuery;
            }
        }

        try {
            entityExtractor.onExtractEnd();
        } catch (EntityExtractorException e) {
            resultTypeOnlineQuery.setEntityExtractorException(e);
            return resultTypeOnlineQuery;
        }

        // Results are copied out only after onExtractEnd has succeeded. Each cast matches the type
        // code set when the extractor was chosen.
        switch (resultTypeOnlineQuery.getTypeOnlineQuery()){

            case 0:
                resultTypeOnlineQuery.setItems(((ListOnlineQueryExtractor)entityExtractor).getItems());

                break;

            case 1:
                resultTypeOnlineQuery.setFormOnlineQuery(((FormOnlineQueryExtractor)entityExtractor).getFormOnlineQuery());

                break;
        }

        return resultTypeOnlineQuery;
    }


    /**
     * Extrai todos os campos de um registro de entidade e retorna um vetor de strings com os campos.
     * <p>
     * Este método aplica 'unescape' nos valores que possuírem este tratamento
     */
    protected Vector<String> extractOnlineQueryFields(final String entityRecord) {
        // Splits the same way as extractFields, except that '^', '*' and '=' also cancel a pending
        // escape. Trace for "|a\^|b": the backslash is recorded, '^' clears the escape, and the
        // next '|' splits. getField deletes the backslash, so the result is ["a^", "b"].
        final Vector<String> fields = new Vector<>();

        final List<Integer> escapedCharactersPositions = new ArrayList();

        boolean mustEscapeChar = false;

        int startIndex = 0;
        int endIndex;

        for (int i = 1; i < entityRecord.length(); i++) {
            final char character = entityRecord.charAt(i);
            endIndex = i;

            // demais caracteres mantêm o estado de escape pendente
            switch (character) {
                case '\\':
                    mustEscapeChar = !mustEscapeChar;

                    if (mustEscapeChar) {
                        escapedCharactersPositions.add(i);
                    }

                    break;

                case '^':
                case '*':
                case '=':
                    mustEscapeChar = false;
                    break;

                case '|':
                    if (!mustEscapeChar) {
                        fields.add(getField(entityRecord.substring(1, entityRecord.length()), startIndex,
                                endIndex - 1, escapedCharactersPositions));

                        startIndex = endIndex;

                        escapedCharactersPositions.clear();
                    }

                    mustEscapeChar = false;
                    break;
            }
        }

        fields.add(getField(entityRecord.substring(1, entityRecord.length()),
                startIndex, entityRecord.length() - 1, escapedCharactersPositions));

        parserEQInEqualSignal(fields);

        return fields;
    }


    /**
     * The buffer, current extractor, entity id, id flag and line counter live outside the package
     * loop. An entity block or a record can therefore continue from one package into the next.
     * Only backslash, '=', '*' and '^' act as control characters; all other characters go through
     * appendData.
     */
    public void extractPackagesData(final List<SyncPackage> packages, final SyncResult syncResult,
                                    final boolean fromDatabase, final ExtractionListener extractionListener) {

        EntityExtractor entityExtractor = null;

        StringBuilder stringBuilderData = new StringBuilder();

        boolean isEntityId = false;

        int entityRecordLine = 0;
        int packageNumber = 1;
        String entityId = "";

        for (SyncPackage syncPackage : packages) {
            // The listener is optional and receives the 1-based package number before that package
            // is parsed.
            if(extractionListener != null) {
                extractionListener.onBeginExtractPackage(packageNumber);
            }

            String pkgData;

            // Data is reloaded with retrieve, and the first returned package's data is used.
            if (fromDatabase) {
                SyncPackageService packageService = new SyncPackageService(context);
                DataResult<SyncPackage> result = packageService.retrieve(syncPackage);
                pkgData = result.getQueryResult().get(0).getData();
            } else {
                pkgData = syncPackage.getData();
            }

            for (int i = 0; i < pkgData.length(); i++) {
                switch (pkgData.charAt(i)) {
                    case '\\':
                        if (mustEscape) {
                            appendData(stringBuilderData, pkgData.charAt(i));
                        } else {
                            mustEscape = true;
                        }

                        break;
                    // An unescaped '=' marks that the buffer up to the next '^' is an entity id
                    // and restarts the record count at 0. An escaped '=' is appended as a plain
                    // '='.
                    case '=':
                        if (mustEscape) {
                            appendData(stringBuilderData, pkgData.charAt(i));
                        } else {
                            isEntityId = true;
                            entityRecordLine = 0;

                            System.gc();
                        }

                        break;

                    // An unescaped '*' extracts the final record, then calls onExtractEnd and
                    // drops the extractor. Records that follow without a new '=' id therefore go
                    // nowhere. Trace for "=15^|a^|b*": "15" selects and begins the extractor, "|a"
                    // is record 1, and "|b" is record 2 followed by onExtractEnd.
                    case '*':
                        if (mustEscape) {
                            appendData(stringBuilderData, pkgData.charAt(i));
                        } else {
                            String entityRecord = stringBuilderData.toString();
                            entityRecordLine++;
                            extractRecord(entityExtractor, entityId, entityRecord, entityRecordLine);

                            if (entityExtractor != null) {
                                entityExtractor.onExtractEnd();
                                entityExtractor = null;
                            }
                            stringBuilderData = new StringBuilder();
                        }

                        break;

                    case '^':
                        if (mustEscape) {
                            appendData(stringBuilderData, pkgData.charAt(i));
                        } else {
                            // The buffered text becomes the id, and onExtractBegin runs only if
                            // the id maps to an extractor. Either way the next '^' ends a record,
                            // not an id.
                            if (isEntityId) {
                                entityId = stringBuilderData.toString();
                                entityExtractor = getEntityExtractor(entityId, syncResult);
                                if (entityExtractor != null) {
                                    entityExtractor.onExtractBegin();
                                }

                                isEntityId = false;
                            } else {
                                String entityRecord = stringBuilderData.toString();
                                entityRecordLine++;
                                extractRecord(entityExtractor, entityId, entityRecord, entityRecordLine);
                            }
                            stringBuilderData = new StringBuilder();
                        }

                        break;

                    case '|':
                        appendData(stringBuilderData, pkgData.charAt(i));
                        break;

                    default:
                        appendData(stringBuilderData, pkgData.charAt(i));
                        break;
                }
            }

            packageNumber++;
        }
    }

    /**
     * Drops the last character of packageData before parsing, so the string must not be empty. The
     * package is parsed from memory with no listener.
     */
    public void extractSinglePackage(String packageData, SyncResult syncResult) {
        List<SyncPackage> packages = new ArrayList<>(1);
        SyncPackage syncPackage = new SyncPackage();
        packageData = packageData.substring(0, packageData.length() - 1);
        syncPackage.setData(packageData);
        packages.add(syncPackage);

        this.extractPackagesData(packages, syncResult, false, null);
    }

    /**
     * A new extractor is built for each entity block. Integer.parseInt throws
     * NumberFormatException for a non-numeric id such as "" or " 7". Ids without a case return
     * null, which extractRecord treats as "skip records".
     */
    protected EntityExtractor getEntityExtractor(final String entityIdStr,
                                                 final SyncResult syncResult) {
        EntityExtractor extractor = null;
        int entityId = Integer.parseInt(entityIdStr);

        switch (entityId) {
            case ENTITY_ONE:
                extractor = new SyncResultExtractor(syncResult);
                break;

            case ENTITY_VERBAS:
                extractor = new VerbasExtractor();
                break;

            case ENTITY_FIELD:
                extractor = new FieldExtractor(context);
                break;

            case ENTITY_ITEM_GROUP:
                extractor = new ItemGroupExtractor(context);
                break;

            case ENTITY_ITEM:
                extractor = new ItemExtractor(context);
                break;

            case ENTITY_LOCATION:
                extractor = new LocationExtractor(context);
                break;

            case ENTITY_MESSAGE:
                extractor = new MessageExtractor(context);
                break;

            case ENTITY_SYSTEM_PARAMETERS:
                extractor = new SystemParametersExtractor(context);
                break;

            case ENTITY_ACTIVITY:
                extractor = new ActivityTaskExtractor(context);
                break;

            case ENTITY_LANGUAGE:
                extractor = new LanguageExtractor(context);
                break;

            case ENTITY_VALIDATION_EXPRESSION:
                extractor = new ValidationExpressionExtractor(context);
                break;

            case ENTITY_VALUE_EXPRESSION:
                extractor = new ValueExpressionExtractor(context);
                break;

            case ENTITY_LOCATION_FIELD:
                extractor = new LocationFieldExtractor(context);
                break;

            case ENTITY_LOCATION_FIELD_VALUE:
                extractor = new LocationFieldValueExtractor(context);
                break;

            case ENTITY_ENABLED_ACTIVITY:
                extractor = new EnabledActivityExtractor(context);
                break;

            case ENTITY_ACTIVITY_TASK_CONFERENCE:
                extractor = new ActivityTaskConferenceExtractor(context);
                break;

            case ENTITY_ACTIVITY_TASK_DELETE:
                extractor = new ActivityTaskDeleteExtractor(context);
                break;

            case ENTITY_NEW_LOCATION_ID:
                extractor = new NewLocationExtractor();
                break;

            case ENTITY_AGENT:
                extractor = new AgentExtractor(context);
                break;

            case ENTITY_CUSTOM_THEME:
                extractor = new CustomThemeExtractor(context);
                break;

            case ENTITY_TASK_FIELD:
                extractor = new TaskFieldExtractor(context);
                break;

            case ENTITY_TASK_ID_CHANGE:
                extractor = new TaskIdChangeExtractor(context, extractionStartedByOnlySendSyncInBackground);
                break;

            case ENTITY_MASTER_GROUP:
                extractor = new MasterGroupExtractor(context);
                break;

            case ENTITY_GUIDE:
                extractor = new GuideExtractor();
                break;

            case ENTITY_SECTION:
                extractor = new SectionExtraction(context);
                break;

            case ENTITY_TASK_CONFERENCE:
                return new TaskConferenceExtractor(context);

            case ENTITY_TASK:
                extractor = new TaskExtractor(context);
                break;

            case ENTITY_QUERY_FOR_NEW_TASK_RESULT:
            case ENTITY_QUERY_FOR_NEW_TASK_RESULT_LIST:
                extractor = new LocationQueryResultExtractor();
                break;

            case ENTITY_PLATFORM_EVENT:
                extractor = new EcaEventExtractor(context);
                break;

            case ENTITY_ACTION:
                extractor = new ActionExtractor(context);
                break;

            case ENTITY_CONNECTOR:
                extractor = new ConnectorExtractor(context);
                break;

            case ENTITY_EVENT_CONFERENCE:
                extractor = new PlatformEventConferenceExtractor(context);
                break;

            case ENTITY_CONNECTOR_CONFERENCE:
                extractor = new ConnectorConferenceExtractor(context);
                break;

            case ENTITY_PACKAGES_COUNT:
                extractor = new PackagesCountExtractor(syncResult);
                break;

            case ENTITY_CUSTOM_ENTITY:
                extractor = new CustomEntityExtractor(context);
                break;

            case ENTITY_CUSTOM_ENTITY_ENTRY:
                extractor = new CustomEntityEntryExtractor(context);
                break;

            case ENTITY_ACTIVITY_TYPE:
                extractor = new ActivityTypeExtractor(context);
                break;

            case ENTITY_CUSTOMFIELD:
                extractor = new CustomFieldExtractor(context);
                break;

            case ENTITY_TASK_ACTIVITYTASK_RELATIONSHIP:
                extractor = new TaskActivityTaskRelationshipExtractor(context);
                break;

            case ENTITY_ANCESTOR_ACTIVITY:
                extractor = new AncestorActivityTaskExtractor(context);
                break;

            case ENTITY_CUSTOM_FIELD_VALUE:
                extractor = new CustomFieldValueExtractor(context);
                break;

            case ENTITY_DASHBOARD:
                extractor = new DashboardExtractor(context);
                break;

            case ENTITY_LOCATION_TYPE:
                extractor = new LocationTypeExtractor(context);
                break;

            case ENTITY_ITEM_MIX:
                extractor = new ItemMixExtractor(context);
                break;

            case ENTITY_SECTION_ITEM:
                extractor = new SectionItemExtractor(context);
                break;

            case ENTITY_GEOCOORDINATE_CAPTURE_POLICY:
                // Side effect: records that entity 58 was seen, which
                // isWithoutGeocoordinateCapturePolicyRecordsOnExtraction then reports.
                withoutGeocoordinateCapturePolicyRecordsOnExtraction = false;
                extractor = new GeocoordinateCapturePolicyExtractor(context);
                break;

            case ENTITY_ACTIVITY_LOCATION_MIX:
                extractor = new ActivityLocationMixExtractor(context);
                break;

            case ENTITY_SECTION_ITEM_GROUP:
                extractor = new SectionItemGroupExtractor(context);
                break;

            case ENTITY_FEATURETOGGLE:
                extractor = new FeatureToggleExtractor();
                break;

            case ENTITY_DEVICE_CHANGED_STATUS:
                // Side effect on the shared SyncResult, made before its DeviceChangedStatus is
                // handed to the extractor.
                syncResult.setMustShowUnknowServerErrorMessage(false);
                extractor = new DeviceChangedStatusExtractor(syncResult.getDeviceChangedStatus());
                break;

            case ENTITY_TASK_TYPE:
                extractor = new TaskTypeExtractor(context);
                break;

            case ENTITY_ADDITIONAL_ITEM_INFO:
                extractor = new AdditionalItemInfoExtractor(context);
                break;

            case ENTITY_TASK_ITEM:
                extractor = new TaskItemExtractor(context);
                break;

            case ENTITY_LOCATION_ITEM:
                extractor = new LocationItemExtractor(context);
                break;

            default:
                extractor = null;
                break;
        }

        return extractor;
    }

    public boolean isWithoutGeocoordinateCapturePolicyRecordsOnExtraction() {
        return withoutGeocoordinateCapturePolicyRecordsOnExtraction;
    }

    /**
     * Collects the item group ids that items reference, then the master group ids of those groups.
     * It then deletes item groups and master groups whose ids are not in the respective list. The
     * master ids are read before any item group is deleted.
     */
    protected void verifyIntegrityGroupAndSubgroup() {
        ItemService itemService = new ItemService(this.context);
        List<Long> groupsId = itemService.retrieveItemGroupId();

        ItemGroupService itemGroupService = new ItemGroupService(this.context);
        List<Long> masterGroupId = itemGroupService.retrieveMasterGroupId(groupsId);

        new ItemGroupService(this.context).deleteItemGroupWithNotInById(groupsId);

        MasterGroupService masterGroupService = new MasterGroupService(this.context);
        masterGroupService.deleteMasterGroupWithNotInById(masterGroupId);
    }
}
