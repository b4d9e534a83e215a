DECLARE
	-- share of the machine memory the server may use (rewritten by the assistant: 70 or 50)
	mem_percent int := 100;
	-- 1 switches to the global sort area (set by the assistant for general and OLAP databases)
	sort_mode int := 0;
	mem_mb bigint;
	target_mb bigint;
	buffer_mb bigint;
	pool_mb bigint;
	sort_mb bigint;
	hash_mb bigint;
BEGIN
	-- scope 2 writes dm.ini only; the values apply when the service restarts
	-- physical memory of the machine in MB
	SELECT TOTAL_PHY_SIZE / 1024 / 1024 INTO mem_mb FROM V$SYSTEMINFO;
	target_mb := mem_mb * mem_percent / 100;

	-- data buffer 60%, memory pool 10%, sort area 10%, hash join area 10%
	buffer_mb := target_mb * 60 / 100;
	pool_mb := target_mb * 10 / 100;
	sort_mb := target_mb * 10 / 100;
	hash_mb := target_mb * 10 / 100;
	IF pool_mb < 64 THEN
		pool_mb := 64;
	END IF;

	SP_SET_PARA_VALUE(2, 'BUFFER', buffer_mb);
	SP_SET_PARA_VALUE(2, 'MAX_BUFFER', buffer_mb);
	SP_SET_PARA_VALUE(2, 'MEMORY_POOL', pool_mb);
	SP_SET_PARA_VALUE(2, 'MEMORY_TARGET', target_mb);
	SP_SET_PARA_VALUE(2, 'HJ_BUF_GLOBAL_SIZE', hash_mb);
	SP_SET_PARA_VALUE(2, 'SORT_FLAG', sort_mode);
	IF sort_mode = 1 THEN
		SP_SET_PARA_VALUE(2, 'SORT_BUF_GLOBAL_SIZE', sort_mb);
		SP_SET_PARA_VALUE(2, 'SORT_BUF_SIZE', 10);
	ELSE
		SP_SET_PARA_VALUE(2, 'SORT_BUF_SIZE', 20);
	END IF;
END;
