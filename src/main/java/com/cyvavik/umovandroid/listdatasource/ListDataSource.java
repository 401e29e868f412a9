package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.ActivityListContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Prepara dados para formulários que tem que mostrar entidades personalizadas de agentes devido a campos Listas (ListField).
 * Controla ordem e também verifica qtd de itens retornada.
 */
abstract public class ListDataSource
{
	private String orderColumn;

	private ActivityListContent bufferedData;

	private Vector args;

	private long listFieldId;

	public Vector getArgs()
	{
		return args;
	}

	public void setArgs(Vector args)
	{
		this.args = args;
	}

	abstract public ActivityListContent getData();

	abstract public long getCustomEntityId();

	/**
	 * @return Retorna um resultado baseado no cache atual.
	 */
	public ActivityListContent getBufferedData()
	{
		// The first call loads through getData() and keeps the result. A null result is not
		// cached, so every later call runs getData() again until it returns something.
		if (bufferedData == null)
		{
			bufferedData = getData();
		}

		return bufferedData;
	}

	/**
	 * Limpa o cache.
	 */
	public void clearBufferedData()
	{
		bufferedData = null;
	}

	/**
	 * Limpa o cache e recarrega os dados.
	 */
	public void forceRefreshBufferedData()
	{
		// The cache is cleared first so that the next getBufferedData() really calls getData()
		// instead of returning the old content.
		clearBufferedData();

		getBufferedData();
	}

	public String getOrderColumn()
	{
		return orderColumn;
	}

	public void setOrderColumn(String orderColumn)
	{
		this.orderColumn = orderColumn;
	}

	public boolean hasOrderColumn()
	{
		return !TextUtils.isEmpty(orderColumn);
	}

	public boolean hasData()
	{
		ActivityListContent content = getBufferedData();

		// A null result and an empty element list both count as no data. This call can trigger a
		// load if nothing is cached yet.
		if (content != null && content.getElements().size() > 0)
		{
			return true;
		}

		return false;
	}

	/*
	 * Segundo argumento da lista, ou vazio.
	 */
	public String getInternalValueField()
	{
		// The argument at index 1 is read only when at least two arguments exist. Otherwise this
		// returns "" rather than null, and the element is cast to String.
		if (getArgs() != null && getArgs().size() >= 2)
		{
			return (String) getArgs().elementAt(1);
		}
		else
		{
			return "";
		}
	}

	/*
	 * Terceiro argumento da lista, ou vazio.
	 */
	public String getExternalValueField()
	{
		// Same rule for the argument at index 2. Fewer than three arguments gives "".
		if (getArgs() != null && getArgs().size() >= 3)
		{
			return (String) getArgs().elementAt(2);
		}
		else
		{
			return "";
		}
	}

	/*
	 * Ids dos campos a mostrar, separados por espaço no externalValueField.
	 */
	public String[] getFieldsIdsToShow()
	{
		if (TextUtils.isEmpty(getExternalValueField()))
		{
			// This returns a one-element array holding "", not an empty array. Callers always get
			// at least one id, so a list with no configured fields is never shown as a grid.
			return new String[]{""};
		}
		else
		{
			// The value is split on single spaces. "description id" gives two ids; "a  b" gives
			// three, the middle one empty.
			return getExternalValueField().split(" ");
		}
	}

	public long getListFieldId()
	{
		return listFieldId;
	}

	public void setListFieldId(long listFieldId)
	{
		this.listFieldId = listFieldId;
	}

	public boolean mustShowListAsGrid()
	{
		// A grid is used only for two or more ids. For example, "description id" has length 2 and
		// gives a grid, while a single id gives a plain list.
		return (getFieldsIdsToShow().length > 1);
	}

	/*
	 * Para cada id de campo a mostrar, retorna o nome correspondente: os campos fixos (description,
	 * alternativeId, id) usam os textos do app; os demais usam a descrição do campo personalizado da entidade.
	 */
	public List<String> getFieldsNamesToShow(Context context, CustomEntity customEntity)
	{
		List<String> namesToShow = new ArrayList<String>();
		
		// One name is added per id, in the same order, so the names line up with the ids by
		// position.
		for (String fieldId : getFieldsIdsToShow())
		{
			if (fieldId.equals("description"))
			{
				namesToShow.add(context.getResources().getString(R.string.description));
			}
			else if (fieldId.equals("alternativeId"))
			{
				namesToShow.add(context.getResources().getString(R.string.alternativeId));
			}
			else if (fieldId.equals("id"))
			{
				namesToShow.add(context.getResources().getString(R.string.internalId));
			}
			else
			{
				// Any id other than the three fixed ones, including "", is looked up in the
				// entity's custom fields. An id with no matching field yields an empty name, so
				// the positions stay aligned.
				CustomField customField = (CustomField) customEntity.getCustomFields().get(fieldId);
				namesToShow.add(customField == null ? "" : customField.getDescription());
			}
		}
		
		return namesToShow;
	}
	
	/*
	 * Retorna o único elemento quando a lista tem exatamente um; senão, null.
	 */
	public SimpleModel getFirstElementWhenUniqueListHasOneElement()
	{
		// This returns an element only when the buffered list has exactly one identifier. Zero or
		// many gives null. It loads the data if nothing is cached yet.
		if (getBufferedData() != null && getBufferedData().toListableObject().getListIdentifiers().size() == 1)
		{
			return getBufferedData().toListableObject().get(0);
		}
		else
		{
			return null;
		}
	}
}
