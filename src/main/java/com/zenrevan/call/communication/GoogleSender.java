package com.zenrevan.call.communication;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.MimeTypeMap;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.callrecorder.CallRecorderService;
import com.zenrevan.call.contacts.Contact;
import com.zenrevan.call.contacts.ContactNameResolver;
import com.zenrevan.call.directory.NumberDirectory;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingEntry;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.call.store.Recording;
import com.zenrevan.call.system.FileHasher;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleSender {

	private final static String TAG = "GoogleSender";

	public static final String DRIVE_FOLDER_NAME = "TotalRecall";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String DURATION = "duration";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String FILE_MD5 = "";
	public static final String MEDIA_FORMAT = "media_format";
	public static final String FILE_UPLOADED = "file_uploaded";
	public final static String NOTE = "note";

	private Recording refRecord;

	private boolean driveSendSuccess;
	private final Object syncDrive = new Object();
	private static final int OP_UPLOAD = 0;
	private static final int OP_SYNC = 1;
	private static final int OP_SYNC_DELETE = 2;

	private int operation = OP_UPLOAD;

	public boolean deleteFiles() {
		driveSendSuccess = false;
		operation = OP_SYNC_DELETE;
		try {
			Thread driveThread = new DriveThread();
			driveThread.start();
			synchronized (syncDrive) {
				syncDrive.wait(0);
			}
			if (!driveSendSuccess) {
				throw new Exception("Failed to sync files");
			}
			return true;
		} catch (final Exception e) {
			App.log(TAG, e.getMessage());
		}
		return false;
	}

	public boolean syncFiles() {
		driveSendSuccess = false;
		operation = OP_SYNC;
		try {
			Thread driveThread = new DriveThread();
			driveThread.start();
			synchronized (syncDrive) {
				syncDrive.wait(0);
			}
			if (!driveSendSuccess) {
				throw new Exception("Failed to sync files");
			}
			return true;
		} catch (final Exception e) {
			App.log(TAG, e.getMessage());
		}
		return false;
	}

	public boolean uploadToDrive(Recording record) {

		refRecord = record;
		driveSendSuccess = false;
		operation = OP_UPLOAD;

		try {

			Thread driveThread = new DriveThread();
			driveThread.start();

			synchronized (syncDrive) {
				syncDrive.wait(0);
			}

			if(!driveSendSuccess) {
				throw new Exception("Failed to send file");
			}

			return true;

		} catch (final Exception e) {
			App.log(TAG, e.getMessage());
		}

		return false;

	}

	private class DriveThread extends Thread {

		private DriveThread() {
			super("GoogleDriveThread");
		}

		private Drive mDriveService;

		private void connectDrive() throws Exception {
			GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.C).b().a(new Scope(DriveScopes.DRIVE_FILE)).a();
			GoogleSignInAccount account = Tasks.await(GoogleSignIn.getClient(App.getInstance(), signInOptions).silentSignIn());
			if(account == null) {
				throw new Exception("Failed to sign in to gdrive: null");
			}
			GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(App.getInstance(), Collections.singleton(DriveScopes.DRIVE_FILE));
			credential.setSelectedAccount(account.getAccount());
			mDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new com.google.api.client.json.j.a_2(), credential).setApplicationName("Total Recall").build();
		}

		@Override
		public void run() {

			switch(operation) {
				case OP_UPLOAD:
					uploadFile();
					break;
				case OP_SYNC:
					syncFiles();
					break;
				case OP_SYNC_DELETE:
					deleteAllTrashFromDrive(RecordingEntry.queryAll(App.getInstance().getWritableDb()));
					break;
			}

		}

		private void deleteAllTrashFromDrive(List<RecordingEntry> toDelete) {

			synchronized (syncDrive) {

				try {

					connectDrive();

					if(findDriveFolder(DRIVE_FOLDER_NAME) == null) {
						App.log(TAG, "Could not locate drive folder during delete sync");
						driveSendSuccess = true;
						return;
					}

					for (RecordingEntry entry : toDelete) {
						List<File> matchingFiles = findDriveFilesMatchingName(entry.getName());
						for (File f : matchingFiles) {
							String fileid = f.getId();
							if (fileid != null) {
								try {
									deleteDriveFile(fileid);
									App.log(TAG, "Successfully removed file from drive: " + f.getId());
								} catch (Exception e) {
									App.log(TAG, "Failed to remove file from drive: " + f.getId() + ", " + e.getMessage());
								}
							}
						}
						entry.delete();
					}

					driveSendSuccess = true;

				} catch (final Exception e) {
					driveSendSuccess = false;
					App.log(TAG, e.getMessage());
				} finally {
					syncDrive.notifyAll();
				}

			}

		}

		private void syncFiles() {

			synchronized (syncDrive) {

				try {

					final SQLiteDatabase db = App.getInstance().getWritableDb();

					connectDrive();

					File driveFolder = findDriveFolder(DRIVE_FOLDER_NAME);

					if (driveFolder == null) {
						throw new Exception(DRIVE_FOLDER_NAME + " does not exist, cannot sync");
					}

					List<File> existingFiles = findAllNonTrashedDriveFiles();

					if ((existingFiles == null) || (existingFiles.size() <= 0)) {
						throw new Exception("Found no existing drive files in folder: " + DRIVE_FOLDER_NAME);
					}

					final int num = existingFiles.size();

					int x = 0;

					for (File f : existingFiles) {

						x++;

						App.log(TAG, "==> Processing file " + x + " / " + num);

						String phoneNumber = null;
						long duration = 0;
						long startTime = 0;
						long endTime = 0;
						String name = f.getName();
						RecordingFormat format = null;
						CallDirection direction = null;
						String contactName = null;
						String note = "";

						final Map<String, String> properties = f.getAppProperties();
						if (properties != null) {

							Iterator<Map.Entry<String, String>> iter = properties.entrySet().iterator();
							while (iter.hasNext()) {
								final Map.Entry<String, String> entry = iter.next();
								final String key = entry.getKey();
								final String val = entry.getValue();
								switch(key) {
									case NAME:
										contactName = val;
										break;

									case PHONE_NUMBER:
										phoneNumber = val;
										break;

									case DURATION:
										duration = Long.valueOf(val);
										break;

									case START_TIME:
										startTime = Long.valueOf(val);
										break;

									case END_TIME:
										endTime = Long.valueOf(val);
										break;

									case MEDIA_FORMAT:
										format = RecordingFormat.fromCode(Integer.valueOf(val));
										break;

									case TYPE:
										direction = CallDirection.fromCode(Integer.valueOf(val));
										break;

									case NOTE:
										note = val;
										break;
								}
							}

						}

						boolean exists = Recording.existsInDb(db, name);

						if(!exists) {

							// no app properties: derive the recording data from the file name
							if(contactName == null) {

								startTime = f.getCreatedTime().getValue();

								phoneNumber = "";
								contactName = name.substring(0, name.lastIndexOf('.'));

								if(contactName.matches("(?=.*?(?:Out|out[^a-zA-Z])).*")) {
									direction = CallDirection.OUT;
								} else if(contactName.matches("")) {
									direction = CallDirection.IN;
								} else if(contactName.matches("(?=.*?(?:User|user[^a-zA-Z])).*")) {
									direction = CallDirection.USER;
								} else {
									direction = CallDirection.NONE;
								}

								if (direction == CallDirection.USER) {
									contactName = "User";
								} else {
									boolean hasNumber = false;
									Pattern regex = Pattern.compile("");
									Matcher matcher = regex.matcher(contactName);
									if (matcher.find()) {
										hasNumber = true;
										phoneNumber = matcher.group(1);
										contactName = ContactNameResolver.resolveName(phoneNumber);
										if(contactName == null) {
											contactName = App.getInstance().getString(R.string.unknown_contact);
										}
									}
									if(!hasNumber) {
										if (contactName.toLowerCase().contains("private_number") || contactName.contains(App.getInstance().getString(R.string.private_number))) {
											// private numbers are not looked up
										} else {
											Contact contact = NumberDirectory.lookup(contactName);
											if (contact != null) {
												phoneNumber = contact.getPhoneNumber();
												contactName = contact.getName();
											}
										}
									}
								}

								final String apache = name.toLowerCase();
								if(apache.contains("wav")) {
									format = RecordingFormat.WAV;
								} else if(apache.contains("")) {
									format = RecordingFormat.AAC;
								} else if(apache.contains("")) {
									format = RecordingFormat.AMR;
								} else if(apache.contains("")) {
									format = RecordingFormat.MP3;
								} else if(apache.contains("")) {
									format = RecordingFormat.MP4;
								} else if(apache.contains("")) {
									format = RecordingFormat.THREE_GP;
								} else {
									format = RecordingFormat.AMR;
								}

							}

							final String targetFolder = CallRecorderService.getRecordingDirectory(contactName, startTime);

							java.io.File targetFileChk = new java.io.File(targetFolder + "/" + name);

							if (!isInsideFolder(targetFolder, targetFileChk)) {
								App.log(TAG, "Skipping drive file with invalid name: " + name);
								continue;
							}

							if (targetFileChk.exists()) {
								final boolean deleted = targetFileChk.delete();
								App.log(TAG, "Deleted existing targetFile: " + deleted);
							}

							try {
								writeDriveFile(f.getId(), targetFileChk);
							} catch (final Exception e) {
								if(targetFileChk.exists()) {
									final boolean deleted = targetFileChk.delete();
									App.log(TAG, "Removing failed sync file: " + deleted);
								}
								throw new Exception(e);
							}

							final boolean touched = targetFileChk.setLastModified(startTime);

							App.log(TAG, "Modified target file: " + touched);

							Recording record = new Recording(direction, phoneNumber, contactName, targetFolder + "/" + name, format);

							record.setDuration(duration);
							record.setEndTime(endTime);
							record.setStartTime(startTime);
							record.setUploaded(1);
							record.setNote(note);
							record.save(db);

						}

					}

					driveSendSuccess = true;

				} catch (final Exception e) {
					driveSendSuccess = false;
					App.log(TAG, e.getMessage());
				} finally {
					syncDrive.notifyAll();
				}

			}

		}

		private void uploadFile() {

			synchronized (syncDrive) {

				try {

					java.io.File fileContent = new java.io.File(refRecord.getFilePath());

					connectDrive();

					File driveFolder = findDriveFolder(DRIVE_FOLDER_NAME);

					if (driveFolder == null) {
						driveFolder = createDriveFolder(DRIVE_FOLDER_NAME);
						if(driveFolder == null) {
							throw new Exception("Failed to create drive folder for: " + DRIVE_FOLDER_NAME);
						}
					}

					//check for existing files and if necessary delete them
					List<File> matchingFiles = findDriveFilesMatchingName(fileContent.getName());
					for(File f : matchingFiles) {
						deleteDriveFile(f.getId());
					}

					Map<String, String> properties = new HashMap<>();

					properties.put(DURATION, String.valueOf(refRecord.getDuration()));
					properties.put(END_TIME, String.valueOf(refRecord.getEndTime()));
					properties.put(NAME, refRecord.getContactName());
					properties.put(PHONE_NUMBER, refRecord.getPhoneNumber());
					properties.put(START_TIME, String.valueOf(refRecord.getStartTime()));
					properties.put(FILE_UPLOADED, String.valueOf(refRecord.getUploaded()));
					properties.put(MEDIA_FORMAT, String.valueOf(refRecord.getFormat().ordinal()));
					properties.put(TYPE, String.valueOf(refRecord.getDirection().ordinal()));
					properties.put(NOTE, refRecord.getNote());
					properties.put(FILE_MD5, FileHasher.computeFileHash(refRecord.getFilePath()));

					saveDriveFileToFolder(fileContent, driveFolder.getId(), properties);

					driveSendSuccess = true;

				} catch (Exception e) {
					driveSendSuccess = false;
					App.log(TAG, e.getMessage());
				} finally {
					syncDrive.notifyAll();
				}

			}

		}

		private boolean isInsideFolder(String folder, java.io.File file) throws IOException {
			String base = new java.io.File(folder + "/").getCanonicalPath();
			if (!base.endsWith(java.io.File.separator)) {
				base = base + java.io.File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}

		private void deleteDriveFile(String id) throws Exception {
			App.log(TAG, "Removing duplicate drive file: " + id);
			mDriveService.files().delete(id).execute();
		}

		private void writeDriveFile(String remoteFileId, java.io.File local_file) throws Exception {

			InputStream inputStream = mDriveService.files().get(remoteFileId).executeMediaAsInputStream();
			java.io.OutputStream outputStream = new FileOutputStream(local_file);

			byte[] buffer = new byte[4096];
			int bytesRead;

			while((bytesRead = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
			}

			outputStream.close();

		}

		List<File> findDriveFilesMatchingName(String title) throws Exception {

			ArrayList<File> files = new ArrayList<>();

			// escape the name for use inside a quoted Drive query literal
			String escapedTitle = title.replace("\\", "\\\\").replace("'", "\\'");

			FileList result = mDriveService.files().list()
					.setSpaces("drive")
					.setFields("nextPageToken, kind, incompleteSearch, files(id, name, trashed, mimeType, ownedByMe, parents, fileExtension)")
					.setQ("name = '" + escapedTitle + "' and trashed = false")
					.execute();

			if((result != null) && (result.getFiles() != null) && (result.getFiles().size() > 0)) {
				return result.getFiles();
			}

			return files;

		}

		List<File> findAllNonTrashedDriveFiles() throws Exception {

			List<File> files = new ArrayList<File>();

			FileList result = mDriveService.files().list()
					.setSpaces("drive")
					.setFields("nextPageToken, kind, incompleteSearch, files(id, name, createdTime, trashed, mimeType, ownedByMe, parents, fileExtension, appProperties, properties)")
					.setQ("trashed = false and mimeType != 'application/vnd.google-apps.folder'")
					.execute();

			if((result != null) && (result.getFiles() != null) && (result.getFiles().size() > 0)) {
				return result.getFiles();
			}

			return files;

		}

		private File findDriveFolder(String dirName) throws Exception {

			FileList result = mDriveService.files().list()
					.setSpaces("drive")
					.setFields("nextPageToken, kind, incompleteSearch, files(id, name, fileExtension, trashed, mimeType, ownedByMe, parents, fileExtension, properties, appProperties, createdTime)")
					.setQ("name = '" + dirName + "' and trashed = false and mimeType = 'application/vnd.google-apps.folder'") //we never accept trashed folders or files (may exist duplicates on google drive)
					.setOrderBy("createdTime desc")	//always newest first
					.execute();

			if((result != null) && (result.getFiles() != null) && (result.getFiles().size() > 0)) {
				final int size = result.getFiles().size();
				if(size > 1) {
					App.log(TAG, "WARN: Drive has "+ size + " " + DRIVE_FOLDER_NAME + " folders ..");
				}
				return result.getFiles().get(0); //even if there are multiple TotalRecall folders on Drive, choose only the first (latest / newest)
			}

			return null;

		}

		// Saves the file to the given folder in Google Drive
		private void saveDriveFileToFolder(java.io.File file, final String folderId, Map<String, String> appProperties) throws Exception {
			File driveFile = createDriveFile(file.getName(), getMimeType(file.getAbsolutePath()), folderId);
			InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
			String contentType = URLConnection.guessContentTypeFromStream(inputStream);
			try {
				inputStream.close();
			} catch (Exception e) {
				App.log(TAG, e.getMessage());
			}
			FileContent mediaContent = new FileContent(contentType, file);
			mediaContent.setCloseInputStream(true);
			File patch = new File();
			patch.setName(driveFile.getName());
			patch.setAppProperties(appProperties);
			mDriveService.files().update(driveFile.getId(), patch, mediaContent).execute();
		}

		private String getMimeType(String path) {
			String ext = MimeTypeMap.getFileExtensionFromUrl(path.substring(path.lastIndexOf(".")));
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}

		private File createDriveFolder(final String name) throws Exception {
			File folder = new File();
			folder.setName(name);
			folder.setMimeType("application/vnd.google-apps.folder");
			File driveFile = mDriveService.files().create(folder).setFields("").execute();
			return driveFile;
		}

		private File createDriveFile(final String name, final String mimeType, final String parentId) throws Exception {
			File metadata = new File().setParents(Collections.singletonList(parentId)).setMimeType(mimeType).setName(name);
			File googleFile = mDriveService.files().create(metadata).execute();
			if (googleFile == null) {
				throw new IOException("Null result when requesting file creation.");
			}
			return googleFile;
		}

	}

}
