/*
 * Declares two callback contracts for the consent dialog. Both carry the same five events: agree,
 * decline, open either rules page, and a checkbox change that passes the new checked state.
 */
package permissiondialog;

/**
 * Callbacks of the rule (consent) dialog. PrivacyDialog implements RuleDialogListener;
 * PrivacyAgreementHelper implements the same contract under other names,
 * RuleDialogViewHandler.
 */
public class RuleDialogs {

    public interface RuleDialogListener {
        void onAgree();

        void onDisagree();

        void openUserRules();

        void openPrivacyRules();

        void onCheckChanged(boolean checked);
    }

    public interface RuleDialogViewHandler {
        void onAgreed();

        void onDeclined();

        void onOpenUserRules();

        void onOpenPrivacyRules();

        void onCheckChanged(boolean checked);
    }
}
