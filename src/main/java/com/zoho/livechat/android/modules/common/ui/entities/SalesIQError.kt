/*
 * Defines the typed errors that pair a numeric error code with a string resource for the message
 * shown to the user, grouped into messages, conversations and knowledge-base sets plus one general
 * error. The companion's getErrorData turns a SalesIQResult.Error into one of these values. The
 * caller's Module picks which group's codes are searched. A code outside that group, or a missing
 * code, falls back to that module's general entry. Every entry is a singleton object, so callers
 * can compare results with == or match them in a when.
 */
package com.zoho.livechat.android.modules.common.ui.entities

import androidx.annotation.StringRes
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/**
 * code holds the numeric error code and stringResourceId the message resource. Entries without a
 * specific code use -1 for code. LeaveAsMissedConversationEmbedOnline, AlreadyEnded and
 * AlreadyEndedOrConversationIdIsInvalid carry -1 in place of a resource id, so code that reads
 * stringResourceId has to allow for that value.
 */
sealed class SalesIQError constructor(val code: Int, @StringRes val stringResourceId: Int) {

    /**
     * Its code of -1 is also the value getErrorData substitutes when the result carries no code.
     */
    data object GeneralError : SalesIQError(-1, R.string.mobilisten_general_failure_error)

    /**
     * FileContentTypeNotSupported, FileFormatNotSupported and InvalidFileType have different codes
     * but share one string resource. getErrorData still returns a distinct object for each.
     */
    object Messages {
        data object General : SalesIQError(-1, R.string.mobilisten_unable_to_load_message_transcript)
        data object SessionUnavailable : SalesIQError(6400, R.string.mobilisten_message_sending_failed_session_unavailable)
        data object MessageAlreadyDelivered : SalesIQError(6405, R.string.mobilisten_message_sending_failed)
        data object MessageSendingFailedUnableToSendEmptyMessage : SalesIQError(6089, R.string.mobilisten_message_sending_failed_unable_to_send_empty_message)
        data object FileContentTypeNotSupported: SalesIQError(1066, R.string.mobilisten_message_sending_failed_file_not_supported)
        data object FileUploadSizeLimitExceeded: SalesIQError(1027, R.string.mobilisten_file_upload_size_limit_exceeded)
        data object FileFormatNotSupported: SalesIQError(1065, R.string.mobilisten_message_sending_failed_file_not_supported)
        data object InvalidFileType: SalesIQError(1028, R.string.mobilisten_message_sending_failed_file_not_supported)
        data object MobileSessionUnavailable : SalesIQError(6402, R.string.mobilisten_message_sending_failed_mobile_session_unavailable)
        data object NoConversationDetailsFoundForGivenId : SalesIQError(6128, R.string.mobilisten_conversation_general_error)
        data object MessageSendingFailed: SalesIQError(-1, R.string.mobilisten_message_sending_failed)
    }

    object Conversations {
        data object General : SalesIQError(-1, R.string.mobilisten_conversation_general_error)
        data object ConversationDeleted: SalesIQError(6045, R.string.mobilisten_conversation_deleted)
        data object ChatOperationNotAvailableForThisOperator: SalesIQError(6119, R.string.mobilisten_conversation_error_operation_not_available_for_mentioned_operator)
        data object AccessDeniedToInitiateChat: SalesIQError(6130, R.string.mobilisten_conversation_error_access_denied_to_initiate_chat)
        data object ResourceLimitReachedForCurrentPlan: SalesIQError(1017, R.string.mobilisten_conversation_error_resource_limit_reached)
        data object LeaveAsMissedConversationEmbedOnline: SalesIQError(1420, -1)
        data object AlreadyEnded : SalesIQError(6001, -1)
        data object AlreadyEndedOrConversationIdIsInvalid : SalesIQError(6021, -1)
        data object UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours : SalesIQError(6150, R.string.mobilisten_conversation_error_invalid_chat_user_id)
        data object OperatorNotPresentInTheDepartment : SalesIQError(6016, R.string.mobilisten_conversation_error_operation_not_available_for_mentioned_operator)
        data object NameFieldIsMandatory : SalesIQError(6073, R.string.mobilisten_conversation_error_name_field_is_mandatory)
        data object EmailFieldIsMandatory : SalesIQError(6074, R.string.mobilisten_conversation_error_email_field_is_mandatory)
        data object PhoneFieldIsMandatory : SalesIQError(6075, R.string.mobilisten_conversation_error_phone_number_field_is_mandatory)
        data object MentionedDepartmentIsNotMappedToApp: SalesIQError(6077, R.string.mobilisten_conversation_error_mentioned_department_is_not_mapped_to_the_brand)
    }

    /**
     * Codes in this group are not unique within it: 18008 appears on two entries. The same code
     * therefore cannot identify a single entry here.
     */
    object KnowledgeBase {
        data object General: SalesIQError(-1, R.string.mobilisten_articles_general_error)
        data object InvalidLanguageCode: SalesIQError(6102, R.string.mobilisten_articles_invalid_language_code)
        /**
         * Shares code 1017 with Conversations.ResourceLimitReachedForCurrentPlan, but the two are
         * separate singletons. An == check against one never matches the other even though their
         * codes are equal.
         */
        data object ResourceLimitReachedForCurrentPlan: SalesIQError(1017, R.string.mobilisten_conversation_error_resource_limit_reached)
        data object InvalidParamProvided: SalesIQError(6136, R.string.mobilisten_article_invalid_param)
        data object InvalidResource: SalesIQError(1019, R.string.mobilisten_article_has_been_deleted_or_disabled)
        data object InvalidLanguageCode1: SalesIQError(1015, R.string.mobilisten_articles_invalid_language_code)
        data object InvalidDepartmentId: SalesIQError(1025, R.string.mobilisten_article_categories_invalid_department_id)
        data object InvalidCategoryId: SalesIQError(17001, R.string.mobilisten_article_invalid_category_id)
        data object LanguageNotEnabled: SalesIQError(18013, R.string.mobilisten_article_categories_language_not_enabled)
        data object InvalidLanguageId: SalesIQError(18008, R.string.mobilisten_articles_invalid_language_code)
        data object InvalidArticleLanguageId: SalesIQError(18008, R.string.mobilisten_articles_invalid_language_code)
        data object UnsupportedArticleLanguageCode: SalesIQError(18009, R.string.mobilisten_articles_invalid_language_code)
    }

    /**
     * Chooses which group getErrorData searches. General skips the code lookup entirely.
     */
    enum class Module {
        Conversations, Messages, KnowledgeBase, General
    }

    companion object {
        // Maps the error code to the module's matching error, falling back to the module's general error
        fun SalesIQResult.Error.getErrorData(module: Module = Module.General): SalesIQError {
            // A null code becomes -1. No branch below matches -1, so a result without a code
            // always ends at the module's general error.
            val errorCode = this.code ?: GeneralError.code
            // The when over the enum is exhaustive with no else. Adding a Module value forces a
            // new branch here and in getGeneralError.
            return when(module) {
                Module.Conversations -> {
                    // The subject is compared with == against each listed code in turn. For
                    // example, code 6074 with Module.Conversations yields EmailFieldIsMandatory.
                    // The same 6074 with Module.Messages yields Messages.General, because each
                    // branch checks only its own group.
                    when (errorCode) {
                        Conversations.LeaveAsMissedConversationEmbedOnline.code -> Conversations.LeaveAsMissedConversationEmbedOnline
                        Conversations.ResourceLimitReachedForCurrentPlan.code -> Conversations.ResourceLimitReachedForCurrentPlan
                        Conversations.AccessDeniedToInitiateChat.code -> Conversations.AccessDeniedToInitiateChat
                        Conversations.ChatOperationNotAvailableForThisOperator.code -> Conversations.ChatOperationNotAvailableForThisOperator
                        Conversations.OperatorNotPresentInTheDepartment.code -> Conversations.OperatorNotPresentInTheDepartment
                        Conversations.EmailFieldIsMandatory.code -> Conversations.EmailFieldIsMandatory
                        Conversations.MentionedDepartmentIsNotMappedToApp.code -> Conversations.MentionedDepartmentIsNotMappedToApp
                        Conversations.NameFieldIsMandatory.code -> Conversations.NameFieldIsMandatory
                        Conversations.PhoneFieldIsMandatory.code -> Conversations.PhoneFieldIsMandatory
                        Conversations.ConversationDeleted.code -> Conversations.ConversationDeleted
                        Conversations.AlreadyEnded.code -> Conversations.AlreadyEnded
                        Conversations.UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours.code -> Conversations.UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours
                        else -> getGeneralError(module)
                    }
                }
                Module.Messages -> {
                    // Example: code 1027 gives FileUploadSizeLimitExceeded, while 1066, 1065 and
                    // 1028 each give their own file-type entry. Any other code, such as 6074,
                    // gives Messages.General.
                    when (errorCode) {
                        Messages.FileContentTypeNotSupported.code -> Messages.FileContentTypeNotSupported
                        Messages.FileUploadSizeLimitExceeded.code -> Messages.FileUploadSizeLimitExceeded
                        Messages.FileFormatNotSupported.code -> Messages.FileFormatNotSupported
                        Messages.MessageSendingFailedUnableToSendEmptyMessage.code -> Messages.MessageSendingFailedUnableToSendEmptyMessage
                        Messages.InvalidFileType.code -> Messages.InvalidFileType
                        Messages.SessionUnavailable.code -> Messages.SessionUnavailable
                        Messages.MobileSessionUnavailable.code -> Messages.MobileSessionUnavailable
                        else -> getGeneralError(module)
                    }
                }
                Module.KnowledgeBase -> {
                    // Only three codes are recognised for this module. Code 1017 returns
                    // KnowledgeBase.ResourceLimitReachedForCurrentPlan rather than the
                    // Conversations entry with the same code, so the module passed in decides
                    // which object comes back.
                    when (errorCode) {
                        KnowledgeBase.InvalidResource.code -> KnowledgeBase.InvalidResource
                        KnowledgeBase.LanguageNotEnabled.code -> KnowledgeBase.LanguageNotEnabled
                        KnowledgeBase.ResourceLimitReachedForCurrentPlan.code -> KnowledgeBase.ResourceLimitReachedForCurrentPlan
                        else -> getGeneralError(module)
                    }
                }
                // With the default module the code is never inspected. Every result maps to
                // GeneralError, even one whose code matches an entry in another group.
                Module.General -> getGeneralError(module)
            }
        }

        /**
         * Gives the fallback for each module and is shared by every else branch and by
         * Module.General in getErrorData. Messages falls back to Messages.General, not to
         * MessageSendingFailed, though both use code -1.
         */
        private fun getGeneralError(module: Module): SalesIQError {
            return when(module) {
                Module.Conversations -> Conversations.General
                Module.Messages -> Messages.General
                Module.KnowledgeBase -> KnowledgeBase.General
                Module.General -> GeneralError
            }
        }
    }
}
