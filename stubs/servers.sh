#!/usr/bin/env bash
# Starts (or with "stop", stops) the servers that the app's runs and tests talk to, on 127.0.0.1:
# PostgreSQL (port 55432, a throwaway cluster), the Parse server (parse/, port 1337, https) and the
# tracking-API stand-in (nhapi/, port 18080). A server that already answers is left as it is.
# The Parse server's self-signed certificate for 127.0.0.1 and a Java trust store holding it
# (parse-truststore.jks, password rastreo-auto) are made in the servers' folder when missing.
# Needs Debian's postgresql, openssl, a JDK's keytool and `npm ci` in stubs/parse.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=${SERVERS_DIR:-/tmp/rastreo-servers}
pg_bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
pg_data="$run/pg"
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() {
  for _ in $(seq 1 60); do answers "$1" && return 0; sleep 1; done
  echo "servers: nothing answers on port $1; see $run/$2.log" >&2
  return 1
}

if [ "${1:-start}" = stop ]; then
  for name in parse nhapi; do
    [ -f "$run/$name.pid" ] && kill "$(cat "$run/$name.pid")" 2>/dev/null || true
    rm -f "$run/$name.pid"
  done
  for port in 1337 18080; do
    for _ in $(seq 1 20); do answers $port || break; sleep 0.5; done
  done
  [ -d "$pg_data" ] && as_postgres "$pg_bin/pg_ctl" -D "$pg_data" -m fast stop >/dev/null 2>&1 || true
  exit 0
fi

mkdir -p "$run"
[ "$(id -u)" = 0 ] && chown postgres "$run"
if ! answers 55432; then
  [ -f "$pg_data/PG_VERSION" ] || as_postgres "$pg_bin/initdb" -D "$pg_data" -U postgres --auth=trust >/dev/null
  as_postgres "$pg_bin/pg_ctl" -D "$pg_data" -l "$run/pg.log" -w \
    -o "-p 55432 -c listen_addresses=127.0.0.1 -k $run" start >/dev/null
  psql -h 127.0.0.1 -p 55432 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 ||
    psql -h 127.0.0.1 -p 55432 -U postgres -qc "CREATE DATABASE parse"
fi
if [ ! -f "$run/parse-truststore.jks" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=127.0.0.1 -addext subjectAltName=IP:127.0.0.1 \
    -keyout "$run/parse-key.pem" -out "$run/parse-cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias parse -file "$run/parse-cert.pem" \
    -keystore "$run/parse-truststore.jks" -storepass rastreo-auto >/dev/null 2>&1
fi
if ! answers 1337; then
  (cd "$run" && exec nohup node "$here/parse/index.js") >"$run/parse.log" 2>&1 &
  echo $! >"$run/parse.pid"
fi
if ! answers 18080; then
  nohup node "$here/nhapi/server.js" >"$run/nhapi.log" 2>&1 &
  echo $! >"$run/nhapi.pid"
fi
wait_for 1337 parse
wait_for 18080 nhapi
