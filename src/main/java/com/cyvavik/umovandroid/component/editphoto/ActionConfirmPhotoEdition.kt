/*
 * Finishes a photo edit: applies the edited image through EditPhotoModel, refreshes the image
 * component being edited and backs up its answer, then releases the model. The component lookup
 * reads EditPhotoModel.idToComponentForEdited, so releaseEditPhotoModel runs last. Undo and
 * restore do nothing.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.app.Activity
import com.cyvavik.umovandroid.action.LinkedAction
import com.cyvavik.umovandroid.component.TTComponent
import com.cyvavik.umovandroid.component.TTImageNew
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.service.BackupPhotosInPublicDirectoryService
import com.cyvavik.umovandroid.service.ImageService

class ActionConfirmPhotoEdition(activity: Activity) : LinkedAction(activity) {

    override fun doAction() {
        val imageService = ImageService(activity)

        EditPhotoModel.upatePhotoAfterEditPhotoByCropOrDraw(activity, imageService)
        updatePhotoButtonWithPhotoEdited()
        EditPhotoModel.releaseEditPhotoModel()
    }

    fun getCurrentComponent(): TTComponent? {
        // Searches the current task's components for the one whose field id equals the stored id.
        // Returns null when none matches.
        return TaskExecutionManager.getInstance().currentComponents.firstOrNull {
            it.field.id == EditPhotoModel.idToComponentForEdited
        }
    }

    // Atualiza o botão da foto com a foto editada e faz o backup dela na galeria.
    fun updatePhotoButtonWithPhotoEdited() {
        val backupService = BackupPhotosInPublicDirectoryService(activity)
        val currentComponent = getCurrentComponent()

        // Only a TTImageNew is refreshed and backed up. Any other component type, or null, leaves
        // everything untouched.
        if( currentComponent is TTImageNew) {
            val componentOfBackupPhotos = currentComponent
            componentOfBackupPhotos.updatePhotoButton()
            backupService.doBackupPictureAndShowOnGallery(componentOfBackupPhotos.answer)
        }
    }

    override fun saveStateForRestore() {
    }

    override fun undoAction() {
    }
}
