package pdftron.SDF;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import java.util.UUID;

/**
 * Stand-in for the PDFNet SDK's standard security handler (the SDK is not served): holds the user
 * password and permissions that PDFDoc.save writes as PDFBox standard encryption (AES 128). The
 * owner password is a random one that nobody knows, so the permissions hold for whoever opens the
 * file with the user password.
 */
public class SecurityHandler {

	private String mUserPassword = "";
	private final AccessPermission mPermission = new AccessPermission();

	public void changeUserPassword(String password) {
		mUserPassword = password;
	}

	/**
	 * Permission numbers as the SDK numbers them: 3 modify, 4 print, 5 print high quality,
	 * 6 extract content, 7 annotations, 8 fill forms, 9 accessibility, 10 assemble.
	 */
	public void setPermission(int permission, boolean value) {
		switch (permission) {
		case 3: mPermission.setCanModify(value); break;
		case 4: mPermission.setCanPrint(value); break;
		case 5: mPermission.setCanPrintFaithful(value); break;
		case 6: mPermission.setCanExtractContent(value); break;
		case 7: mPermission.setCanModifyAnnotations(value); break;
		case 8: mPermission.setCanFillInForm(value); break;
		case 9: mPermission.setCanExtractForAccessibility(value); break;
		case 10: mPermission.setCanAssembleDocument(value); break;
		default: break;
		}
	}

	public StandardProtectionPolicy toProtectionPolicy() {
		StandardProtectionPolicy policy = new StandardProtectionPolicy(UUID.randomUUID().toString(), mUserPassword, mPermission);
		policy.setEncryptionKeyLength(128);
		return policy;
	}
}
