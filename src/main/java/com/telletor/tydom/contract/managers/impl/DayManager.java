package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Day;
import com.telletor.tydom.contract.model.Site;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Day rows are addressed through the site's address and user given to the constructor.
 */
public class DayManager
{
	private static ContentResolver _contentResolver;
	private static Logger log = LoggerFactory.getLogger(DayManager.class);
	private Site _site;
	
	/**
	 * Create a DayManager from application
	 * 
	 * @param contentResolver
	 *            context.getContentResolver()
	 */
	public DayManager(ContentResolver contentResolver, Site site)
	{
		_contentResolver = contentResolver;
		_site = site;
	}
	
	/**
	 * Create a day
	 * 
	 * @param day_num
	 *            day identifiant for moment
	 * @param momentUid
	 *            moment uid
	 * @return the new day
	 */
	public Day createDay(int day_num, long momentUid)
	{
		ContentValues values = new ContentValues();
		
		values.put("day_num", day_num);
		values.put("moment_uid", momentUid);
		
		// _site is read without a check here, unlike in the delete methods, so it must be non-null
		// when creating.
		Uri uri = TydomContract.TydomDayContract.getUri(_site.address(), _site.user());
		Uri dayIdUri = _contentResolver.insert(uri, values);
		
		if(dayIdUri == null)
		{
			log.debug("[createdDay] dayIdUri is null!");
			return null;
		}
		else
		{
			log.debug("[createdDay] create day uri: {}", dayIdUri.toString());
			// The returned URI points at the new row. It is read back so the caller gets the
			// stored Day rather than the values sent.
			Cursor cursor = _contentResolver.query(dayIdUri, null, null, null, null);
			
			Day day = TydomContractUtils.getFirstDayFromCursor(cursor);
			if(cursor != null)
				cursor.close();
			
			return day;
		}
	}
	
	/**
	 * Delete day by id
	 * 
	 * @param dayUid
	 *            _id of the day
	 * @return true if the deletion success
	 */
	
	public boolean deleteDay(long dayUid)
	{
		int deleted = 0;
		if(_site == null)
		{
			log.debug("[deleteDay] site not exists!");
			return false;
		}
		Uri dayIdUri = TydomContract.TydomDayContract.getUriWithId(_site.address(), dayUid, _site.user());
		
		log.debug("[deleteDay] delete gction [{}] request", dayUid);
		deleted = _contentResolver.delete(dayIdUri, null, null);
		// Any nonzero count is success.
		if(deleted == 0)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Delete days by moment_uid
	 * 
	 * @param momentUid
	 *            The id of the moment whose days are deleted
	 */
	public boolean deleteByMomentUid(long momentUid)
	{
		if(_site == null)
		{
			log.debug("[deleteByMomentUid] site not exists!");
			return false;
		}
		// Delete all days matching the moment UID
		Uri urlDeleteDayByMomentUID = TydomContract.TydomDayContract.getUri(_site.address(), _site.user());
		log.debug("[deleteByMomentUid] delete deleteByMomentUid [{}] request", urlDeleteDayByMomentUID);
		// The moment uid is written into the selection as a number and qualified with the day
		// table name.
		final String whereClause = "day.moment_uid=" + momentUid;
		
		int done = _contentResolver.delete(urlDeleteDayByMomentUID, whereClause, null);
		return done != 0;
	}
	
	/**
	 * delete all table
	 * 
	 */
	public void deleteAll()
	{
		// The base URI carries no site, so days of every site are removed.
		Uri uri = TydomContract.TydomDayContract.URI;
		_contentResolver.delete(uri, null, null);
	}
	
	/**
	 * delete all days whose moment no longer exists
	 * 
	 */
	public void clean()
	{
		Uri uri = TydomContract.TydomDayContract.URI;
		Cursor cursor = _contentResolver.query(uri, null, null, null, null);
		// The do-while body always runs once, so this early return is what keeps an empty cursor
		// from being read.
		if(cursor == null || cursor.getCount() == 0)
		{
			if(cursor != null)
				cursor.close();
			return;
		}
		cursor.moveToFirst();
		do {
			// Exceptions from a row are swallowed so the scan goes on with the next row.
			try
			{
				long momentId = cursor.getLong(3);
				MomentManager momentManager = new MomentManager(_contentResolver, _site);
				if(!momentManager.momentExistInTable(_site, momentId))
					deleteDay(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
			}
			catch(Exception e)
			{
			}
		} while(cursor.moveToNext());
		cursor.close();
	}
}
