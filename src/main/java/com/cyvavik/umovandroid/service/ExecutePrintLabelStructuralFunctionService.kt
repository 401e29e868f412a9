/*
 * Builds label printer text from a template stored as the value of an activity's print-label
 * field, writes it to a .txt file and passes the file path to the label printer app through an
 * Intent. execute finds the field among the activity's sections and reads its historical value for
 * the given activity historical. It then fills each <alias> placeholder through
 * prepareLabelToPrint, repeats the label once per volume through createLabelToPrintWithBulkTotal,
 * and saves the result. When the task does not sync after finishing, the path is also stored in
 * FileUtils, so that callUmovPrinterLabelIfNecessary can send it again later and clear it.
 */
package com.cyvavik.umovandroid.service

import android.content.Context
import android.content.Intent
import com.cyvavik.umovandroid.action.ActionDownloadUMovLabelPrinter
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.ActivityHistorical
import com.cyvavik.umovandroid.model.ActivityTask
import com.cyvavik.umovandroid.model.FieldHistorical
import com.cyvavik.umovandroid.model.Section
import com.cyvavik.umovandroid.util.FileUtils

class ExecutePrintLabelStructuralFunctionService constructor(private val context: Context) {

    private var sectionService: SectionService? = null
    private var fieldService: FieldService? = null
    private var fieldHistoricalService: FieldHistoricalService? = null


    fun execute(activityTask: ActivityTask, activityHistorical: ActivityHistorical) {

        val sections = getSectionService().retrieveSectionsFromActivity(
            activityTask,
            TaskExecutionManager.getInstance()
        ).queryResult

        val field = getFieldService().retrievePrintDPLLabelFieldStructuralFunctionField(sections)
        // Nothing happens when the activity's sections have no print-label field.
        field?.let {
            val labelPrinterFieldHistorical = getFieldHistoricalService().getFieldHistoricalByActivityHistoricalIdAndFieldId(
                activityHistorical.id,
                field.id)

            var filePath = ""
            // A blank template leaves filePath empty, so no file is written and the printer app is
            // not called.
            if (labelPrinterFieldHistorical.isNotBlank()) {
                val timeMillis = System.currentTimeMillis()
                val bulkTotal = getBulkTotal(sections)
                val labelToPrint = prepareLabelToPrint(labelPrinterFieldHistorical, sections)
                val bulkPrint = createLabelToPrintWithBulkTotal(labelToPrint, bulkTotal)

                // The file is named after the current time in milliseconds.
                filePath = FileUtils.instance.saveFileInStorageAndReturnPath(
                    timeMillis.toString(),
                    bulkPrint,
                    ActionDownloadUMovLabelPrinter.UMOV_LABEL_PRINTER_DIRECTORY,
                    ".txt")
            }

            if(filePath.isNotBlank()){
                setFilePathToPrintWhenActivityTaskDontSync(filePath, activityTask)
                callUmovLabelPrinter(filePath)
            }
        }
    }

    private fun setFilePathToPrintWhenActivityTaskDontSync(filePath: String, activityTask: ActivityTask) {
        if(activityTask.isCommunicationTypeEqualsDontSyncAfterFinish()){
            FileUtils.instance.setFilePathToPrintIfNecessary(filePath)
        }
    }

    private fun callUmovLabelPrinter(filePath: String){
        // The Intent is limited to the printer app's package; startActivity throws
        // ActivityNotFoundException when nothing there handles the action.
        val intent = Intent(ActionDownloadUMovLabelPrinter.UMOV_LABEL_PRINTER)
        intent.setPackage(ActionDownloadUMovLabelPrinter.UMOV_LABEL_PRINTER_PACKAGE)
        intent.putExtra( ActionDownloadUMovLabelPrinter.UMOV_LABEL_PRINTER_LABEL_FIELD, filePath)
        context.startActivity(intent)
    }

    /**
     * Appends one trimmed copy of the label per volume, with no separator between copies. Example
     * with bulkTotal 3: copy 2 gets "2" for the counter, "0002" for the barcode counter and "0003"
     * for the total. padStart leaves numbers longer than four digits unchanged. A bulkTotal of
     * zero or less gives an empty string.
     */
    fun createLabelToPrintWithBulkTotal(labelToPrint: String, bulkTotal: Int) : String{
        val result = StringBuilder()

        // When a placeholder is absent the search text falls back to its pattern, which the label
        // cannot hold, so nothing is replaced.
        val labelVolumeNumber = getElementWasFoundByRegex("\\#contador_volumes#", labelToPrint, 0)
        val labelVolumeNumberWithBarcode = getElementWasFoundByRegex("\\#contador_volumes_barcode#", labelToPrint,0)
        val labelBulk = getElementWasFoundByRegex("\\#total_volumes_barcode#", labelToPrint, 0)

        for (index in 1..bulkTotal){
            // replace swaps every occurrence of the matched text, case-sensitively, so repeated
            // placeholders in one label all get the same number.
            val newLabel = labelToPrint.replace(labelVolumeNumber, index.toString(), false)
                    .trim()

            val barcodeVolumeOrder = index.toString().padStart(4, '0')
            var newLabelWithVolumeNumberAndBarcode = newLabel.replace(labelVolumeNumberWithBarcode, barcodeVolumeOrder, false)
                .trim()

            val barcodeTotalVolume = bulkTotal.toString().padStart(4, '0')
            newLabelWithVolumeNumberAndBarcode = newLabelWithVolumeNumberAndBarcode.replace(labelBulk, barcodeTotalVolume, false)

            result.append(newLabelWithVolumeNumberAndBarcode.trim())
        }

        return result.toString()
    }

    private fun getBulkTotal(sections: List<Section>): Int {
        // Defaults to one volume when no TOTAL_VOLUMES field exists among the sections or when its
        // value is blank.
        var bulkTotalQty = 1

        val bulkTotalField = getFieldService().retrieveFieldByAlternativeIdWhenPrintDPLStructuralFunction(
            sections, "TOTAL_VOLUMES") ?: return bulkTotalQty

        val historical = getFieldHistoricalService().retrieveByFieldId(bulkTotalField.id)
        val bulkTotalQtyString = getFieldValue(historical)

        if(bulkTotalQtyString.isNotBlank()){
            // Text that is not a plain integer, including text with surrounding spaces, makes
            // toInt throw NumberFormatException.
            bulkTotalQty = bulkTotalQtyString.toInt()
        }

        return bulkTotalQty
    }

    /**
     * Returns the text of the match at position, or the pattern itself when nothing matches.
     */
    private fun getElementWasFoundByRegex(variableToBeReplacedInProtocol: String, labelToPrint: String, position: Int) : String{
        var elementToReplace = variableToBeReplacedInProtocol
        val elementsWillBeReplaced = getFindElementToProtocolInLabel(variableToBeReplacedInProtocol, labelToPrint)
        if(elementsWillBeReplaced.isNotEmpty()){
            elementToReplace = elementsWillBeReplaced[position].value
        }
        return elementToReplace
    }

    /**
     * Collects the matches from the original template, then replaces each alias everywhere and
     * trims the text after each step. Example: "<CODE>-<CODE>", with CODE holding 42, gives
     * "42-42"; the second match then finds nothing left to replace. An alias with no matching
     * field, or with a blank value, is replaced by an empty string.
     */
    fun prepareLabelToPrint(labelPrinterFieldHistorical: String, sections: List<Section>): String {
        // Matches angle-bracketed names made of letters, digits and the listed punctuation, and
        // also an empty "<>".
        val variableToBeReplacedInProtocolRegex = "<[0-9a-zA-Z-_]*>"

        var labelPrinterWithReplacedInformation = labelPrinterFieldHistorical

        val elementsWillBeReplaced = getFindElementToProtocolInLabel(variableToBeReplacedInProtocolRegex, labelPrinterWithReplacedInformation)

        for (elementWillBeReplaced in elementsWillBeReplaced) {

            val aliasElementToBeReplaced = elementWillBeReplaced.value
            val alternativeIdToFind = aliasElementToBeReplaced.removePrefix("<")
                    .removeSuffix(">")

            val field = getFieldService().retrieveFieldByAlternativeIdWhenPrintDPLStructuralFunction(sections, alternativeIdToFind)
            var historical = FieldHistorical()
            if(field != null){
                historical = getFieldHistoricalService().retrieveByFieldId(field.id) ?: FieldHistorical()
            }

            val valueToReplace = getFieldValue(historical)
            labelPrinterWithReplacedInformation = labelPrinterWithReplacedInformation.replace(aliasElementToBeReplaced, valueToReplace, false)
                    .trim()
        }

        return labelPrinterWithReplacedInformation
    }

    private fun getFindElementToProtocolInLabel(regex: String, labelPrinterFieldHistorical: String) : List<MatchResult> {
        val regexToFindVariableToBeReplaced = regex.toRegex()
        return regexToFindVariableToBeReplaced.findAll(labelPrinterFieldHistorical, 0).toList()
    }

    /**
     * A null historical and a blank value both become an empty string.
     */
    fun getFieldValue(fieldHistorical : FieldHistorical?): String {
        return if (fieldHistorical != null && fieldHistorical.value.isNotBlank()) {
            fieldHistorical.value
        }
        else {
            ""
        }
    }

    fun getSectionService(): SectionService {
        // Returns the held service when one is set; otherwise builds a new one for this call.
        if(sectionService == null){
            return SectionService(context)
        }
        return sectionService as SectionService
    }

    fun getFieldService(): FieldService {
        if(fieldService == null){
            return FieldService(context)
        }
        return fieldService as FieldService
    }

    fun getFieldHistoricalService(): FieldHistoricalService {
        if(fieldHistoricalService == null){
            return FieldHistoricalService(context)
        }
        return fieldHistoricalService as FieldHistoricalService
    }

    /**
     * Sends the path stored for tasks that do not sync after finishing, then stores an empty path
     * so that the path is sent only once.
     */
    fun callUmovPrinterLabelIfNecessary(){
        val fileUtils = FileUtils.instance
        val filePathToPrint = fileUtils.getFilePathToPrintIfNecessary()
        if(filePathToPrint.isNotBlank()){
            callUmovLabelPrinter(filePathToPrint)
            fileUtils.setFilePathToPrintIfNecessary("")
        }
    }


}
