/*
 * Defines the integer codes the conference layer uses, grouped into nested holder classes for
 * recording, cameras, voice, layout, permissions, endpoints and more. Two kinds of groups appear.
 * Enumerations hold distinct sequential or sparse codes that are compared by equality. Bit-flag
 * sets hold single bits that are ORed together and tested with a mask, which is how ConfAttendee
 * reads its ops status against ConfUserOps. Several enumerations reserve -1 for an unknown or
 * invalid value and end with a count member one past the last real code.
 */
package org.lh2015.meeting.conf.defines;

public final class ConfConstants {
  /* Module record extension file name */
  public static final String MODULE_RECORD_EXT_NAME = "emv";
  /* kInvalidDeviceId - Invalid Device Id */
  public static final int kInvalidDeviceId = -1;
  /* RecordFormats - The types of recorded video */
  public static final class RecordFormats {
    /**
     * Plain codes 0 to 2, one per container format, compared by equality rather than masked.
     */
    public final static int kRecordMP4 = 0;
    public final static int kRecordFLV = 1;
    public final static int kRecordMKV = 2;
  }

  /* RecordFileSplitType - File splitting by size or time */
  public static final class RecordFileSplitType {
    /**
     * A choice between two codes, not flags: kFileSizeBytes is 0, so it cannot be detected with a
     * mask and must be compared by equality.
     */
    public final static int kFileSizeBytes = 0;
    public final static int kTimeSizeMinute = 1;
  }

  /* RecordZoom - The ratio at which the video is recorded */
  public static final class RecordZoom {
    /**
     * Each value equals the percentage in its name, so dividing by 100 gives the scale factor;
     * kZoom75 yields 0.75.
     */
    public final static int kZoom50 = 50;
    public final static int kZoom75 = 75;
    public final static int kZoom100 = 100;
  }

  /* RecordFlags - Content types for recording */
  public static final class RecordFlags {
    /**
     * Single-bit flags combined with OR, and kRecordNull (0) means nothing is selected; voice plus
     * video plus text is 0x1 | 0x2 | 0x10 = 0x13.
     */
    public final static int kRecordNull = 0x0;
    public final static int kRecordVoice = 0x00000001;
    public final static int kRecordVideo = 0x00000002;
    public final static int kRecordWbd = 0x00000004;
    public final static int kRecordDesktopShare = 0x00000008;
    public final static int kRecordText = 0x00000010;
    public final static int kRecordFileShare = 0x00000020;
    public final static int kRecordWeb = 0x00000040;
    public final static int kRecordVote = 0x00000080;
    public final static int kRecordMedia = 0x00000100;
    /**
     * 0x80000000 is the sign bit of a Java int, so this constant and any mask holding it are
     * negative; test it with (flags & kRecordInServer) != 0, not with a greater-than-zero check.
     */
    public final static int kRecordInServer = 0x80000000;
  }

  /**
   * Bit values 1, 2, 4 and 8, so several record types fit in one int; module plus screen recording
   * is 0x3.
   */
  public static final class RecordType {
    public final static int kConfModuleRecord = 0x00000001;
    public final static int kConfScreenRecord = 0x00000002;
    public final static int kConfMixingRecord = 0x00000004;
    public final static int kConfSignalPointRecord = 0x00000008;
  }

  /**
   * Written in hex but sequential from 0 to 2, so these are exclusive modes;
   * kLocalRecordAllVideoAndAudio is 0 and can only be detected by equality.
   */
  public static final class RecordMode {
    public final static int kLocalRecordAllVideoAndAudio = 0x00000000;
    public final static int kLocalRecordSpeakerVideoAndAudio = 0x00000001;
    public final static int kLocalRecordSelectAttendeeVideoAndAudio = 0x00000002;
  }

  /**
   * Sequential codes, not bits: ORing 1 and 2 gives 3, which is
   * kRecordConfRecorderPreviewAllVideo, so these values must never be combined.
   */
  public static final class RecordVideoModel {
    public final static int kRecordSpeakerPreviewLocalVideo = 0x00000000;
    public final static int kRecordSpeakerPreviewAllVideo = 0x00000001;
    public final static int kRecordConfRecorderPreviewLocalVideo = 0x00000002;
    public final static int kRecordConfRecorderPreviewAllVideo = 0x00000003;
    public final static int kRecordConfRecorderDesktopVideo = 0x00000004;
  }

  /**
   * The content kinds follow the same order as the low RecordFlags bits but as plain codes, so
   * they are not interchangeable: kRecTxt is 5 while kRecordText is 0x10.
   */
  public static final class RecordSessionType {
    public final static int kRec = 0;
    public final static int kRecVoice = 1;
    public final static int kRecVideo = 2;
    public final static int kRecWhiteboard = 3;
    public final static int kRecDesktopShare = 4;
    public final static int kRecTxt = 5;
  }

  public static final class RecordTxtType {
    /**
     * 0 is reserved for unknown, so a zero-initialised int field reads as kRecTxtUnknown.
     */
    public final static int kRecTxtUnknown = 0;
    public final static int kRecTxtChat = 1;
    public final static int kRecTxtSyncData = 2;
  }

  public static final class ServerRecordStatus {
    /**
     * Ordered stop 0, paused 1, start 2; a zero-initialised field therefore reads as stopped.
     */
    public final static int kSrvRecStop = 0;
    public final static int kSrvRecPaused = 1;
    public final static int kSrvRecStart = 2;
  }

  public static final class ScreenRecordVoiceFlags {
    /**
     * Two independent bits; microphone and sound card together are 0x3.
     */
    public final static int kScreenRecordMicrophoneVoice = 0x00000001;
    public final static int kScreenRecordSoundCardVoice = 0x00000002;
  }

  public static final class PlaybackFileValid {
    /**
     * Three states, not a boolean: kValidButNeedRepair is 2, so a test of value != kInValid
     * accepts it, while value == kValid rejects it.
     */
    public final static int kInValid = 0;
    public final static int kValid = 1;
    public final static int kValidButNeedRepair = 2;
  }

  public static final class ShareDesktopDisplayModes {
    /**
     * Exclusive display modes; kDMNormal is the zero value.
     */
    public final static int kDMNormal = 0;
    public final static int kDMFitWindow = 1;
    public final static int kDMFillWindow = 2;
  }

  public static final class ShareDesktopCaptureType {
    public final static int kWindowCapture = 0;
    public final static int kScreenCapture = 1;
  }

  public static final class ShareDesktopCodec {
    /**
     * -1 marks an unknown codec outside the real codes 0 and 1, so it cannot be used as an array
     * index.
     */
    public final static int kSDAsUnknown = -1;
    public final static int kSDAsVideoFrame = 0;
    public final static int kSDAsDesktopFrame = 1;
  }

  public static final class CameraType {
    /**
     * kUnknownCamera (-1) lies outside the range and kMaxCameraType (10) is one past kFileCamera
     * (9), so valid types satisfy 0 <= type < kMaxCameraType and the maximum can size a per-type
     * array.
     */
    public final static int kUnknownCamera = -1;
    public final static int kLocalCamera = 0;
    public final static int kDesktopCamera = 1;
    public final static int kIPCamera = 2;
    public final static int kIPStream = 3;
    public final static int kPlaybackRtpStreamCamera = 4;
    public final static int kExternalRtpStreamCamera = 5;
    public final static int kMediaFileCamera = 6;
    public final static int kExternalPCMDataCamera = 7;
    public final static int kFakeCamera = 8;
    public final static int kFileCamera = 9;
    public final static int kMaxCameraType = 10;
  }

  public static final class PTZMoveType {
    /**
     * Eight exclusive directions coded 0 to 7, the four straight ones first and then the four
     * diagonal ones.
     */
    public final static int kPTZUp = 0;
    public final static int kPTZDown = 1;
    public final static int kPTZLeft = 2;
    public final static int kPTZRight = 3;
    public final static int kPTZUpLeft = 4;
    public final static int kPTZUpRight = 5;
    public final static int kPTZDownLeft = 6;
    public final static int kPTZDownRight = 7;
  }

  public static final class CameraPTZType {
    /**
     * kNoCameraPTZ is 0, so a zero-initialised setting means no PTZ control; the serial variants
     * occupy 2 to 5.
     */
    public final static int kNoCameraPTZ = 0;
    public final static int kOnvifCameraPTZ = 1;
    public final static int kSerialCameraPTZ_TAC = 2;
    public final static int kSerialCameraPTZ_VISCA = 3;
    public final static int kSerialCameraPTZ_PELCO_P = 4;
    public final static int kSerialCameraPTZ_PELCO_D = 5;
  }

  public static final class ExternalDeviceType {
    /**
     * Capture codes 0 and 1 come before render codes 2 and 3, with video before voice in each
     * pair.
     */
    public final static int kExternalVideoCaptureDevice = 0;
    public final static int kExternalVoiceCaptureDevice = 1;
    public final static int kExternalVideoRenderDevice = 2;
    public final static int kExternalVoiceRenderDevice = 3;
  }

  public static final class StoreFileUploadState {
    /**
     * States 0 to 4 are plain codes, not bits, so a file holds only one upload state at a time;
     * the initial state is 0.
     */
    public final static int kStoreFileInitUploadState = 0;
    public final static int kStoreFileStopedUploadState = 1;
    public final static int kStoreFileStartingUploadState = 2;
    public final static int kStoreFilePausedUploadState = 3;
    public final static int kStoreFileCompleteUploadState = 4;
  }

  public static final class TextMessageType {
    /**
     * 0 is unknown; plain text 1 and image 2 are the two concrete kinds.
     */
    public final static int kTMT_Unknown = 0;
    public final static int kTMT_PlainText = 1;
    public final static int kTMT_Image = 2;
  }

  public static final class RelayMessageType {
    /**
     * kRMT_Unknown is 0 and the concrete relay kinds run from 1 to 5.
     */
    public final static int kRMT_Unknown = 0;
    public final static int kRMT_RemoteSetting = 1;
    public final static int kRMT_RecordText = 2;
    public final static int kRMT_RemoteLaunchProgram = 3;
    public final static int kRMT_RecordSyncUI = 4;
    public final static int kRMT_PTZControl = 5;
  }

  public static final class ConfUISyncDataModule {
    /**
     * Numbering starts at 1, so 0 is not a member of this group.
     */
    public final static int kModule_WhiteBoard = 1;
    public final static int kModule_MedialPlayer = 2;
    public final static int kModule_FileShare = 3;
    public final static int kModule_ScreenShare = 4;
  }

  public static final class ConfVideoLayout {
    //zero is for unknown;
    public final static int kLayout_Unknown = 0x00000000;

    /**
     * Written in hex but sequential from 1 to 0x15 (21); these are exclusive layouts, and ORing
     * two of them yields another layout code, as 1 | 2 gives kLayout_L (3).
     */
    public final static int kLayout_Standard = 0x00000001;
    public final static int kLayout_Training = 0x00000002;
    public final static int kLayout_L = 0x00000003;
    public final static int kLayout_ReverseL = 0x00000004;
    public final static int kLayout_Ring = 0x00000005;
    public final static int kLayout_PiP = 0x00000006;
    public final static int kLayout_ThreeTop = 0x00000007;
    public final static int kLayout_ThreeBottom = 0x00000008;
    public final static int kLayout_FiveLeft = 0x00000009;
    public final static int kLayout_FiveRight = 0x0000000a;
    public final static int kLayout_OneToN = 0x0000000b;
    public final static int kLayout_TwoToN = 0x0000000c;
    public final static int kLayout_Free = 0x0000000d;
    public final static int kLayout_One = 0x0000000e;
    public final static int kLayout_Two = 0x0000000f;
    public final static int kLayout_Four = 0x00000010;
    public final static int kLayout_Nine = 0x00000011;
    public final static int kLayout_Sixteen = 0x00000012;
    public final static int kLayout_TwentyFive = 0x00000013;
    public final static int kLayout_SelfAdaption = 0x00000014;
    public final static int kLayout_N1N = 0x00000015;
  }

  public static final class MultiMonitorMode {
    /**
     * 0 means the setting is ignored; single and multi are 1 and 2.
     */
    public final static int kMultiMode_Ignore = 0x00000000;
    public final static int kMultiMode_Single = 0x00000001;
    public final static int kMultiMode_Multi = 0x00000002;
  }

  public static final class SVCBitStreamReceiveType {
    /**
     * 0 selects the adapting stream; codes 1 to 3 pick fixed streams ordered low, middle, high.
     */
    public final static int kSelfAdaptionBitStream = 0;
    public final static int kLowFrequencyBitStream = 1;
    public final static int kMiddleFrequencyBitStream = 2;
    public final static int kHighFrequencyBitStream = 3;
  }

  public static final class VideoRateControlMode {
    public final static int RC_BITRATE_MODE = 0;
    public final static int RC_QUALITY_MODE = 1;
  }

  public static final class DegradationPreference {
    /**
     * Numbering starts at 1, so 0 is not a valid preference and a zero-initialised field matches
     * none of the three.
     */
    public final static int MAINTAIN_FRAMERATE = 1;
    public final static int MAINTAIN_RESOLUTION = 2;
    public final static int BALANCED = 3;
  }

  public static final class VoteState {
    /**
     * Codes 0 to 3 in the order their names give for a vote: not started, voting, ended, result
     * published.
     */
    public final static int kVoteStateNotStarted = 0;
    public final static int kVoteStateVoting = 1;
    public final static int kVoteStateEnd = 2;
    public final static int kVoteStatePublishResult = 3;
  }

  public static final class VoteOptionType {
    /**
     * Single and multiple choice are exclusive codes 0 and 1.
     */
    public final static int kVoteOptionSingle = 0;
    public final static int kVoteOptionMultiple = 1;
  }

  public static final class VoteResultType {
    public final static int kVoteResultPublic = 0;
    public final static int kVoteResultAnonymous = 1;
  }

  public static final class ShowInVideoFlags {
    /**
     * Bits 0 to 6 built with shifts, so they combine; showing in local video and on the whiteboard
     * is 1 | 64 = 0x41.
     */
    public final static int kShowInLocalVideo = 1 << 0;
    public final static int kShowInMediaPlayer = 1 << 1;
    public final static int kShowInIPCamera = 1 << 2;
    public final static int kShowInIPStream = 1 << 3;
    public final static int kShowInDesktopCapture = 1 << 4;
    public final static int kShowInVirtualCamera = 1 << 5;
    public final static int kShowInWhiteBoard = 1 << 6;
  }

  public static final class LMAlignment {
    /**
     * The nine positions are not numbered row by row (kLMLeftBottom is 4, kLMRightCenter is 7), so
     * a row or column cannot be computed from the value with division or modulo.
     */
    public final static int kLMLeftTop = 0x00000000;
    public final static int kLMTopCenter = 0x00000001;
    public final static int kLMRightTop = 0x00000002;
    public final static int kLMLeftCenter = 0x00000003;
    public final static int kLMLeftBottom = 0x00000004;
    public final static int kLMBottomCenter = 0x00000005;
    public final static int kLMRightBottom = 0x00000006;
    public final static int kLMRightCenter = 0x00000007;
    public final static int kLMCenter = 0x00000008;
  }

  public static final class SpeakerState {
    /**
     * -1 is invalid and 0 is not speaking; a speaking state is 1 or 2.
     */
    public final static int kInvalid = -1;
    public final static int kNonSpeak = 0;
    public final static int kNormal = 1;
    public final static int kMuteMicrophone = 2;
  }

  public static final class VideoRawType {
    /**
     * 0 is unknown; the pixel formats run from 1 to 15 as plain codes.
     */
    public final static int kVideoUnknown = 0;
    public final static int kVideoI420 = 1;
    public final static int kVideoIYUV = 2;
    public final static int kVideoRGB24 = 3;
    public final static int kVideoABGR = 4;
    public final static int kVideoARGB = 5;
    public final static int kVideoARGB4444 = 6;
    public final static int kVideoRGB565 = 7;
    public final static int kVideoARGB1555 = 8;
    public final static int kVideoYUY2 = 9;
    public final static int kVideoYV12 = 10;
    public final static int kVideoUYVY = 11;
    public final static int kVideoMJPEG = 12;
    public final static int kVideoNV21 = 13;
    public final static int kVideoNV12 = 14;
    public final static int kVideoBGRA = 15;
  }

  public static final class VideoCodecType {
    /**
     * kH264 is 0 and this group has no unknown code, so a zero-initialised codec field reads as
     * H.264.
     */
    public final static int kH264 = 0;
    public final static int kH265 = 1;
    public final static int kVP8 = 2;
    public final static int kVP9 = 3;
    public final static int kRAWVideo = 4;
  }

  public static final class VideoFillMode {
    public final static int kFillMode_Adapt_Proportion_Fill = 0;
    public final static int kFillMode_Adapt_Proportion = 1;
    public final static int kFillMode_Adapt_Window = 2;
  }

  public static final class PreviewVideoPermission {
    /**
     * kPreviewPermissionCount (4) is one past kDisablePreviewAll (3) and counts the permissions,
     * so it is not itself a permission.
     */
    public final static int kAllowPreviewAll = 0;
    public final static int kAllowPreviewSpeaker = 1;
    public final static int kAllowPreviewAdmin = 2;
    public final static int kDisablePreviewAll = 3;
    public final static int kPreviewPermissionCount = 4;
  }

  public static final class VoiceCodecModes {
    /**
     * Codes are sparse: 4 and 5 are unused, kL16Codec is 6 and -1 is unknown, so the values cannot
     * index a dense array of five codecs.
     */
    public final static int kOpusCodec = 0;
    public final static int kISACCodec = 1;
    public final static int kSpeexCodec = 2;
    public final static int kILBCCodec = 3;
    public final static int kL16Codec = 6;
    public final static int kUnknownVoiceCodec = -1;
  }

  public static final class VoiceDelayModes {
    /**
     * Values are indexes, not milliseconds: k60MSDelay is 1 and k120MSDelay is 3, and -1 marks an
     * invalid delay.
     */
    public final static int k30MSDelay = 0;
    public final static int k60MSDelay = 1;
    public final static int k90MSDelay = 2;
    public final static int k120MSDelay = 3;
    public final static int kInvalidVoiceDelay = -1;
  }

  public static final class VoiceIOModes {
    /**
     * 0 is the default I/O mode; adaptive and reliable are 1 and 2.
     */
    public final static int kVoiceDefaultIO = 0;
    public final static int kVoiceAdaptiveIO = 1;
    public final static int kVoiceReliableIO = 2;
  }

  /**
   * Unlike the other groups, this class has package access only, so code outside
   * org.lh2015.meeting.conf.defines cannot name it; kUnknown is -1.
   */
  static class AudioRecordingDeviceType {
    public final static int kLocal = 0;
    public final static int kIPCamera = 1;
    public final static int kIPStream = 2;
    public final static int kPlayBack = 3;
    public final static int kRAWData = 4;
    public final static int kEncodedData = 5;
    public final static int kMediaPlay = 6;
    public final static int kUnknown = -1;
  }

  public static final class AudioInputDeviceType {
    public final static int kLocalInputVoiceDevice = 0;
    public final static int kIPCameraInputVoiceDevice = 1;
    /**
     * Shares value 1 with kIPCameraInputVoiceDevice, so the two cannot be told apart from the int
     * and cannot both appear as case labels in one switch.
     */
    public final static int kIPStreamInputVoiceDevice = kIPCameraInputVoiceDevice;
    public final static int kPlaybackInputVoiceDevice = 2;
    public final static int kRTPDataInputVoiceDevice = 3;
    public final static int kRAWDataInputVoiceDevice = 4;
    public final static int kMediaFileInputVoiceDevice = 5;
    public final static int kLoopbackInputVoiceDevice = 6;
    public final static int kWaveFileInputVoiceDevice = 7;
    public final static int kBeepingInputVoiceDevice = 8;
    /**
     * One past kBeepingInputVoiceDevice (8), bounding the nine codes 0 to 8 for range checks.
     */
    public final static int kMaxInputVoiceDevice = 9;

    public final static int kUnknownInputVoiceDevice = -1;
  }

  public static final class ConfRunFlags {
    /**
     * Single-bit flags that cover bits 0 to 18 once each, though they are not declared in bit
     * order: kConferencePlayback (0x10) follows 0x80, and kConferenceScreenShared (0x10000) comes
     * last.
     */
    public final static int kConferenceFree = 0x00000001;
    public final static int kConferenceLock = 0x00000002;
    public final static int kConferenceDisableText = 0x00000004;
    public final static int kConferenceDisableRecord = 0x00000008;
    public final static int kConferenceDisableMicrophone = 0x00000020;
    public final static int kConferenceMuted = 0x00000040;
    public final static int kConferenceLockScreen = 0x00000080;
    public final static int kConferencePlayback = 0x00000010;
    public final static int kConferenceMediaPlay = 0x00000100;
    public final static int kConferenceMediaPause = 0x00000200;
    public final static int kConferencePlaybackPause = 0x00000400;
    public final static int kConferenceServerRecord = 0x00000800;
    public final static int kConferenceServerRecordValid = 0x00001000;
    public final static int kConferenceOnlyAllowDefaultAttendee = 0x00002000;
    public final static int kConferenceKeynoteSpeakerModel = 0x00004000;
    public final static int kConferenceDisableLive = 0x00008000;
    public final static int kConferenceForceSync = 0x00020000;
    public final static int kConferenceDisableNickNameModify = 0x00040000;
    public final static int kConferenceScreenShared = 0x00010000;
  }

  public static final class ConfCommandModes {
    /**
     * Sequential command codes 0 to 10, not bits, and not equal to the matching ConfRunFlags
     * values: kSetLockCommand is 0 while kConferenceLock is 0x2.
     */
    public final static int kSetLockCommand = 0;
    public final static int kSetFreeCommand = 1;
    public final static int kSetDisableTextCommand = 2;
    public final static int kSetDisableRecordCommand = 3;
    public final static int kSetLockScreenCommand = 4;
    public final static int kSetDisableMicrophoneCommand = 5;
    public final static int kSetMutedCommand = 6;
    public final static int kSetPreviewVideoPermissionCommand = 7;
    public final static int kSetDisableLiveCommand = 8;
    public final static int kSetForceSyncCommand = 9;
    public final static int kSetDisableNickNameModifyCommand = 10;
  }

  public static final class DataServerModuleType {
    /**
     * kMaxDataModule (6) is one past kRecordDataModule (5); -1 marks an unknown module.
     */
    public final static int kUnknownDataModule = -1;
    public final static int kVideoDataModule = 0;
    public final static int kVoiceDataModule = 1;
    public final static int kWhiteboardDataModule = 2;
    public final static int kDesktopSharedDataModule = 3;
    public final static int kStoreDataModule = 4;
    public final static int kRecordDataModule = 5;
    public final static int kMaxDataModule = 6;
  }

  public static final class EndpointType {
    /**
     * Codes are sparse, and kEndpointCount (63) is one more than the highest code, 62, so an array
     * sized by it leaves many slots with no matching member.
     */
    public final static int kUnknownEndpoint = -1;
    public final static int kVoiceServer = 0;
    public final static int kVideoServer = 1;
    public final static int kWhiteboardServer = 2;
    public final static int kShareDesktopServer = 3;
    public final static int kStoreServer = 4;
    public final static int kConfRecordServer = 9;
    public final static int kAccessServer = 10;
    public final static int kAccessRouter = 11;
    public final static int kConferenceClient = 12;
    public final static int kPlatformCenterServer = 17;
    public final static int kPlatformUserServer = 22;
    public final static int kConferenceCenterServer = 27;
    public final static int kWebAccessServer = 32;
    public final static int kAuthRelayServer = 37;
    public final static int kVerificationCodeServer = 42;
    public final static int kPlatformAuthServer = 47;
    public final static int kPlatformRouterServer = 52;
    public final static int kCloudPlatformClient = 57;
    public final static int kPlatformAuthClient = 62;
    public final static int kEndpointCount = 63;
  }

  public static class ConfUserOps {
    /**
     * kOpsNormal is 0, meaning no bits are set; masking a status with it always gives 0, so it is
     * checked by equality.
     */
    public final static int kOpsNormal = 0x00000000;
    /**
     * Each apply bit is one position below its granted bit: ApplySpeak 0x1 and Speak 0x2,
     * ApplyOperData 0x4 and OperData 0x8, ApplySync 0x10 and Sync 0x20, ApplyKeynoteSpeaker
     * 0x80000 and KeynoteSpeaker 0x100000.
     */
    public final static int kOpsSpeak = 0x00000002;
    public final static int kOpsApplySpeak = 0x00000001;

    public final static int kOpsOperData = 0x00000008;
    public final static int kOpsApplyOperData = 0x00000004;

    public final static int kOpsSync = 0x00000020;
    public final static int kOpsApplySync = 0x00000010;
    /**
     * This is bit 16, above kOpsInRemoteControlDesktop (bit 15) declared later, so declaration
     * order does not follow bit order in this group.
     */
    public final static int kOpsPlaybackPause = 0x00010000;

    public final static int kOpsApplyAdmin = 0x00000040;
    public final static int kOpsSharedDesktop = 0x00000800;
        public final static int kOpsOperWhiteboard = 0x00001000;
    public final static int kOpsPlayback = 0x00002000;
    public final static int kOpsRecord = 0x00000080;
    public final static int kOpsMediaPlay = 0x00000200;
    public final static int kOpsMediaPlayPause = 0x00000400;
    public final static int kOpsRecordPause = 0x00000100;
    public final static int kOpsAskRemoteControlDesktop = 0x00004000;
    public final static int kOpsInRemoteControlDesktop = 0x00008000;

    /**
     * Voice input and output disabling are separate bits, so both together are 0x60000.
     */
    public final static int kOpsVoiceInputDisable = 0x00020000;
    public final static int kOpsVoiceOutputDisable = 0x00040000;

    public final static int kOpsKeynoteSpeaker = 0x00100000;
    public final static int kOpsApplyKeynoteSpeaker = 0x00080000;
  }

  public final static class ConferenceType {
    /**
     * Normal conferences are 0; public and friend are 1 and 2.
     */
    public final static int kConferenceNormal = 0;
    public final static int kConferencePublic = 1;
    public final static int kConferenceFriend = 2;
  }

  public final static class ConfVersionType {
    public final static int kConfVersionProfessional = 0;
    public final static int kConfVersionEducation = 1;
  }

  public final static class ConfEntryState {
    /**
     * Codes 0 to 3 follow the order of entering and leaving given by the member names; a
     * conference holds one state at a time.
     */
    public final static int kConfEntryInitState = 0;
    public final static int kConfEnteringState = 1;
    public final static int kConfEnteredState = 2;
    public final static int kConfLeaveningState = 3;
  }

  public final static class ConfJoinType {
    /**
     * -1 is unknown; ordinary conference joiners are 0.
     */
    public final static int kUnknownJoiner = -1;
    public final static int kConfJoiner = 0;
    public final static int kH323Joiner = 1;
    public final static int kRecordServerJoiner = 2;
  }

  public final static class ConfPlatformType {
    /**
     * -1 selects the default platform and the real platforms run from 0 to 8, so a zero value
     * means Windows, not the default.
     */
    public final static int kDefaultPlatform = -1;
    public final static int kWindowsPlatform = 0;
    public final static int kMACPlatform = 1;
    public final static int kLinuxPlatform = 2;
    public final static int kAndroidPlatform = 3;
    public final static int kIPhonePlatform = 4;
    public final static int kIPadPlatform = 5;
    public final static int kWinPhonePlatform = 6;
    public final static int kWinBoxPlatform = 7;
    public final static int kAndroidBoxPlatform = 8;
  }

  public final static class ConfRoleType {
    /**
     * Role codes 0 to 6, with kConfRoleNormal as the zero value.
     */
    public final static int kConfRoleNormal = 0;
    public final static int kConfRoleMonitor = 1;
    public final static int kConfRoleTempAdmin = 2;
    public final static int kConfRoleGroupAdmin = 3;
    public final static int kConfRoleTimelessAdmin = 4;
    public final static int kConfRoleSystemAdmin = 5;
    public final static int kConfRoleAuditor = 6;
  }

  public final static class KickoutType {
    /**
     * Reason codes; kKickoutNormal is 0 and the specific reasons run from 1 to 4.
     */
    public final static int kKickoutNormal = 0;
    public final static int kKickoutAttendeeFull = 1;
    public final static int kKickoutConferenceOver = 2;
    public final static int kKickoutOtherAllAttendee = 3;
    public final static int kKickoutNotInDefaultAttendeeList = 4;
  }

  public final static class ShowTextInVideoType {
    /**
     * -1 turns text off and 0 shows the video name, so a zero-initialised setting still shows
     * text.
     */
    public final static int kNoShowText = -1;
    public final static int kShowVideoName = 0;
    public final static int kShowSpecifiedText = 1;
    public final static int kShowInternetTime = 2;
    public final static int kShowVideoNameAndInternetTime = 3;
    public final static int kShowVideoNameAndSuffix = 4;
    public final static int kShowVideoNameAndSuffixButNoSelf = 5;
  }

  public final static class LimitingRateFlags {
    /**
     * Two bits that can be set together; data-module and network limiting at once is 0x0003.
     */
    public final static int kDataModuleLimitingRate = 0x0001;
    public final static int kNetworkLimitingRate = 0x0002;
  }
}
