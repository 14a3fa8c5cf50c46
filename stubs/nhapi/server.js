// Stand-in for the tracking platform's API, its vehicle-info API and the static map renderer,
// which can't be reached here. It answers from the data it is given: the file named by NHAPI_DATA
// (sample-data.json by default) at start, replaced by a PUT /data with the same JSON shape:
// { users: [{name, password, id}], vehicles: [{TrackID, owner, name, color, model, make, year}],
//   trips: [{TrackID, DateTimeOn, DateTimeOff, PlaceOn, PlaceOff, TimeOn, Km}],
//   alarms: [{TrackID, GPSTime, Lat, Lng, Addr, AlarmDesc, AlarmType}] }, times in epoch seconds.
// It listens on 127.0.0.1, port NHAPI_PORT (18080 by default).
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const zlib = require('zlib');

let data = JSON.parse(fs.readFileSync(process.env.NHAPI_DATA || path.join(__dirname, 'sample-data.json'), 'utf8'));
const tokens = new Map();
const tokenSeconds = Number(process.env.NHAPI_TOKEN_SECONDS || 3600);

const ok = (content) => ({ ErrorCode: '0', Content: content });
const error = (code, message) => ({ ErrorCode: code, ErrorMsg: message });
const now = () => Math.floor(Date.now() / 1000);
const within = (time, q) => Number(time) >= Number(q.BeginTime) && Number(time) <= Number(q.EndTime);

function tokenUser(token) {
  const session = tokens.get(token);
  return session && session.expire > now() ? session.userId : null;
}

function vehicle(trackId) {
  return data.vehicles.find((v) => v.TrackID === trackId);
}

function alarmsOf(vehicles, q) {
  const names = new Map(vehicles.map((v) => [v.TrackID, v.name]));
  const alarms = data.alarms.filter((a) => names.has(a.TrackID) && within(a.GPSTime, q))
    .sort((a, b) => a.GPSTime - b.GPSTime)
    .map((a) => ({ ...a, GPSTime: String(a.GPSTime), VehicleName: names.get(a.TrackID) }));
  return alarms.length ? ok({ Alarms: alarms }) : error('3', 'no data');
}

const methods = {
  appLogin(q) {
    const user = data.users.find((u) => u.name === q.UserName);
    if (!user || user.password !== q.Password) return error('1', 'wrong user or password');
    const token = crypto.randomBytes(16).toString('hex');
    const expire = now() + tokenSeconds;
    tokens.set(token, { userId: user.id, expire });
    return ok({ LoginUser: { UserID: user.id, LoginToken: token, ExpireTime: String(expire) } });
  },
  getReportDrivingInfoByTrackID(q) {
    const v = vehicle(q.TrackID);
    if (!v || tokenUser(q.LoginToken) !== v.owner) return error('2', 'invalid token');
    const trips = data.trips.filter((t) => t.TrackID === q.TrackID && within(t.DateTimeOn, q))
      .sort((a, b) => a.DateTimeOn - b.DateTimeOn)
      .map((t) => ({ ...t, DateTimeOn: String(t.DateTimeOn), DateTimeOff: String(t.DateTimeOff) }));
    return trips.length ? ok({ DrivingInfo: trips }) : error('3', 'no data');
  },
  getReportAlarmInfoByTrackID(q) {
    const v = vehicle(q.TrackID);
    if (!v || tokenUser(q.LoginToken) !== v.owner) return error('2', 'invalid token');
    return alarmsOf([v], q);
  },
  getReportAlarmInfoByUserID(q) {
    if (tokenUser(q.LoginToken) !== q.UserID) return error('2', 'invalid token');
    return alarmsOf(data.vehicles.filter((v) => v.owner === q.UserID), q);
  },
  getVehicleInfoByTrackID(q) {
    const v = vehicle(q.trackID);
    if (!v) return { response: 'error' };
    return { vehicleColor: v.color, vehicleModel: v.model, vehicleManufacturer: v.make, vehicleYear: String(v.year) };
  },
};

// A plain grey PNG, as a map renderer answers.
function mapImage(width, height) {
  const crcTable = Array.from({ length: 256 }, (_, n) => {
    let c = n;
    for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
    return c >>> 0;
  });
  const crc = (buf) => {
    let c = 0xffffffff;
    for (const b of buf) c = crcTable[(c ^ b) & 0xff] ^ (c >>> 8);
    return (c ^ 0xffffffff) >>> 0;
  };
  const chunk = (type, body) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(body.length);
    const typed = Buffer.concat([Buffer.from(type), body]);
    const sum = Buffer.alloc(4);
    sum.writeUInt32BE(crc(typed));
    return Buffer.concat([len, typed, sum]);
  };
  const header = Buffer.alloc(13);
  header.writeUInt32BE(width, 0);
  header.writeUInt32BE(height, 4);
  header.set([8, 2, 0, 0, 0], 8);
  const row = Buffer.concat([Buffer.from([0]), Buffer.alloc(width * 3, 0xc8)]);
  const pixels = zlib.deflateSync(Buffer.concat(Array(height).fill(row)));
  return Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    chunk('IHDR', header), chunk('IDAT', pixels), chunk('IEND', Buffer.alloc(0))]);
}

function readBody(req, then) {
  let body = '';
  req.on('data', (c) => { body += c; });
  req.on('end', () => then(body));
}

function send(res, status, type, body) {
  res.writeHead(status, { 'Content-Type': type });
  res.end(body);
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://127.0.0.1');
  const q = Object.fromEntries(url.searchParams);
  if (req.method === 'PUT' && url.pathname === '/data') {
    readBody(req, (body) => {
      try {
        data = JSON.parse(body);
        send(res, 200, 'application/json', '{"ok":true}');
      } catch (e) {
        send(res, 400, 'application/json', JSON.stringify({ error: e.message }));
      }
    });
    return;
  }
  if (url.pathname === '/maps/api/staticmap') {
    const [w, h] = (q.size || '400x200').split('x').map(Number);
    return send(res, 200, 'image/png', mapImage(w || 400, h || 200));
  }
  const method = methods[q.method];
  if ((url.pathname === '/nhapi' || url.pathname === '/soapAPI/ccAPI/apiController.php') && method) {
    // A POST's form body (the login's password) adds to the query's parameters.
    readBody(req, (body) => {
      try {
        send(res, 200, 'application/json', JSON.stringify(method({ ...q, ...Object.fromEntries(new URLSearchParams(body)) })));
      } catch (e) {
        // Data that lacks what a method reads is a server error.
        send(res, 500, 'application/json', JSON.stringify({ error: e.message }));
      }
    });
    return;
  }
  send(res, 404, 'application/json', '{"error":"not found"}');
}).listen(Number(process.env.NHAPI_PORT || 18080), '127.0.0.1');
