package org.lh2015.meeting.cp.defines;

/**
 * Unlike ConfConstants these groups are enums. Their ordinals cross the channel to Dart and the
 * native side passes the same numbers, so new constants go at the end.
 */
public final class CPConstants {
    /* VerificationCodeType - The role a room's verification code grants */
    public enum VerificationCodeType {
        kNormal,
        kAdmin,
        kAuditor
    }

    /* NodeType - What a node of the organization tree stands for */
    public enum NodeType {
        kOrganization,
        kDepartment,
        kAccount,
        kConfRoom
    }
}
